// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A float value. */
public class FloatTag extends NumericTag {
    private final float value;

    /** Stand-in: a tag holding {@code value}. */
    public FloatTag(float value) {
        this.value = value;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public byte typeId() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
