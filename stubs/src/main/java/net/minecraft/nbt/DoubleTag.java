// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A double value. */
public class DoubleTag extends NumericTag {
    private final double value;

    /** Stand-in: a tag holding {@code value}. */
    public DoubleTag(double value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
