// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** One block as the server has it, for a client. */
public class ClientboundBlockUpdatePacket implements Packet<Object> {
    private final BlockPos pos;
    private final BlockState state;

    public ClientboundBlockUpdatePacket(Level level, BlockPos pos) {
        this.pos = pos;
        this.state = level.m_8055_(pos);
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }
}
