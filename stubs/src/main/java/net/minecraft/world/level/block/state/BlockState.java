// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with a value for each of its properties; immutable. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) {
        this.block = block;
        this.values = new LinkedHashMap<>();
        for (Property<?> p : block.properties()) values.put(p, p.values().get(0));
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** isSolid */
    public boolean m_280296_() {
        return block.solid();
    }

    /** getSoundType */
    public net.minecraft.world.level.block.SoundType m_60827_() {
        return new net.minecraft.world.level.block.SoundType(BuiltInRegistries.f_256975_.m_7981_(block));
    }

    /** canBeReplaced: only air gives way here. */
    public boolean m_247087_() {
        return m_60795_();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    /** setValue: a new state with one value changed. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        // Builds a new object every time, whereas Minecraft hands back the one existing state, so
        // compare states with equals here, not with ==.
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    @Override
    public boolean equals(Object o) {
        // Compared by value here; in Minecraft each combination is a single instance, so identity
        // also matches.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(block), values);
    }

    /** The block id with its values, e.g. {@code minecraft:oak_door[facing=north,half=lower,open=false]}. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        // Begins with the bare id here; Minecraft's text wraps it as Block{minecraft:oak_door}.
        StringBuilder s = new StringBuilder(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(block)));
        if (!values.isEmpty()) {
            s.append('[');
            String sep = "";
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                s.append(sep).append(e.getKey().name()).append('=')
                        .append(((Property) e.getKey()).valueName(e.getValue()));
                sep = ",";
            }
            s.append(']');
        }
        return s.toString();
    }
}
