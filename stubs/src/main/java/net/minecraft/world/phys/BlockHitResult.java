// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A look that hit a block (or missed, at the end of its reach). */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(Type type, BlockPos pos) {
        super(type, Vec3.m_82512_(pos));
        this.pos = pos;
    }

    /** A hit on {@code pos} at the point {@code location}. */
    public BlockHitResult(Vec3 location, net.minecraft.core.Direction face, BlockPos pos, boolean inside) {
        // Face and inside are dropped here; Minecraft keeps both for getDirection and isInside.
        super(Type.BLOCK, location);
        this.pos = pos;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return pos;
    }
}
