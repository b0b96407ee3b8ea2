// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A kind of block: its properties, whether it keeps a block entity, and its default state. */
public class Block {
    private final List<Property<?>> properties;
    private final boolean hasEntity;
    private final BlockState defaultState;

    public Block(List<Property<?>> properties, boolean hasEntity) {
        this.properties = properties;
        this.hasEntity = hasEntity;
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** Stand-in: the properties of its states. */
    public List<Property<?>> properties() {
        return properties;
    }

    /** Stand-in: whether a block entity comes with it (chests, signs, ...). */
    public boolean hasEntity() {
        return hasEntity;
    }
}
