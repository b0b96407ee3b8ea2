// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.ai.attributes;

/** A number a living entity has (its maximum health, its speed...), kept within a range. */
public class Attribute {
    private final double defaultValue;
    private final double min;
    private final double max;

    /** Stand-in: an attribute with its default value and its range. */
    public Attribute(double defaultValue, double min, double max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** Stand-in: the value an entity has when nothing else is given. */
    public double defaultValue() {
        return defaultValue;
    }

    /** Stand-in: {@code value} brought into this attribute's range. */
    public double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }
}
