// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.multiplayer;

import java.util.function.LongSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * The client's copy of the level the player is in. Its game time is the server's when the host
 * gives a source for it ({@link #gameTime}), else its own count of client ticks.
 */
public class ClientLevel extends Level {
    /** Stand-in: where the game time comes from (the server level's), or null to count ticks here. */
    @Nullable
    public LongSupplier gameTime;

    /** Stand-in: the server level's blocks, which the client sees (its own when null). */
    @Nullable
    public java.util.function.Function<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blocks;

    public ClientLevel() {
        super(true);
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        return blocks != null ? blocks.apply(pos) : super.m_8055_(pos);
    }

    @Override
    public long m_46467_() {
        return gameTime != null ? gameTime.getAsLong() : super.m_46467_();
    }
}
