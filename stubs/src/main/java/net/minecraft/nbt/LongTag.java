// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A long value. */
public class LongTag extends NumericTag {
    private final long value;

    /** Stand-in: a tag holding {@code value}. */
    public LongTag(long value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
