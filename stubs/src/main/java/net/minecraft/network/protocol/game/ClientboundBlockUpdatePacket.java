// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;

/** One block as the server has it, for a client (the stand-in's client shares the server's level). */
public class ClientboundBlockUpdatePacket implements Packet<Object> {
    /**
     * Ignores both arguments; Minecraft's reads the block state there.
     */
    public ClientboundBlockUpdatePacket(Level level, BlockPos pos) {
    }
}
