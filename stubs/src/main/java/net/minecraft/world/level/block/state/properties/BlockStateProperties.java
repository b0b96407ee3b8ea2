// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

/** The block-state properties the project names. */
public class BlockStateProperties {
    /** OPEN */
    public static final Property<Boolean> f_61446_ = new Property<>("open", List.of(false, true));
    /** POWERED */
    public static final Property<Boolean> f_61448_ = new Property<>("powered", List.of(false, true));
    /** HORIZONTAL_FACING */
    public static final Property<Direction> f_61374_ = new Property<>("facing",
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
    /** DOUBLE_BLOCK_HALF */
    public static final Property<DoubleBlockHalf> f_61401_ = new Property<>("half",
            List.of(DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER));
}
