// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

/** The blocks of this kind; {@link Blocks} makes them by id. */
public class FenceGateBlock extends Block {
    /**
     * Only facing and open here; Minecraft's gates also have powered and in_wall.
     */
    public FenceGateBlock(List<Property<?>> properties, boolean hasEntity) {
        super(properties, hasEntity);
    }
}
