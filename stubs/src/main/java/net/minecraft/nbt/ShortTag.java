// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A short value. */
public class ShortTag extends NumericTag {
    private final short value;

    /** Stand-in: a tag holding {@code value}. */
    public ShortTag(short value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 2;
    }

    @Override
    public ShortTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
