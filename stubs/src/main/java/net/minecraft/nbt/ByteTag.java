// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A byte value. */
public class ByteTag extends NumericTag {
    private final byte value;

    /** Stand-in: a tag holding {@code value}. */
    public ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
