// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** An int value. */
public class IntTag extends NumericTag {
    private final int value;

    /** Stand-in: a tag holding {@code value}. */
    public IntTag(int value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
