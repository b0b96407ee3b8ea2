// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/** A number tag; any numeric tag can be read as any number type. */
public abstract class NumericTag implements Tag {
    /** Stand-in: the value as a Java number. */
    public abstract Number number();

    /** Stand-in: the value as a double. */
    public double asDouble() {
        return number().doubleValue();
    }

    /** Stand-in: the value as a float. */
    public float asFloat() {
        return number().floatValue();
    }

    /** Stand-in: the value as a long. */
    public long asLong() {
        return number().longValue();
    }

    /** Stand-in: the value as an int. */
    public int asInt() {
        // Truncates, so a -1.5 float or double tag gives -1 here; Minecraft's FloatTag and
        // DoubleTag floor it to -2.
        return number().intValue();
    }

    /** Stand-in: the value as a byte. */
    public byte asByte() {
        return number().byteValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && number().equals(((NumericTag) o).number());
    }

    @Override
    public int hashCode() {
        return number().hashCode();
    }
}
