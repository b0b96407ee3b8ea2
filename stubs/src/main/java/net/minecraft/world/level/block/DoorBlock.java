// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.Property;

/** A two-block-high door; {@link Blocks} makes one for each door id. */
public class DoorBlock extends Block {
    public DoorBlock(List<Property<?>> properties, boolean hasEntity) {
        super(properties, hasEntity);
    }

    /** type: its family, for its sounds. */
    public BlockSetType m_278711_() {
        // Sounds are named from this door's own id; Minecraft shares one set per family.
        return BlockSetType.of(BuiltInRegistries.f_256975_.m_7981_(this));
    }
}
