// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property and the values it can take (the first is its default). */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    /** Stand-in: its name. */
    public String name() {
        return name;
    }

    /** Stand-in: the values, the default first. */
    public List<T> values() {
        // The default here is the first value, whereas Minecraft lets each block set its own
        // defaults.
        return values;
    }

    /** Stand-in: the text of a value. */
    public String valueName(T value) {
        return value instanceof net.minecraft.core.Direction d ? d.m_7912_() : String.valueOf(value).toLowerCase(java.util.Locale.ROOT);
    }
}
