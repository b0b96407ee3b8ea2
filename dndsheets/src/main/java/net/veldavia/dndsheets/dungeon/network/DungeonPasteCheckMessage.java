/*
 * Decides whether a pending paste would collide with anything, and carries that verdict from
 * server to client. The server builds it with of. That method takes the build's box from the
 * placed blocks' largest offsets, counts players inside the box and flags solid ground under
 * anything that builds. The three values travel as a varint and two booleans. On arrival, the
 * handler passes them to DungeonTraceScreen.pasteCheck through NetworkUtil.handleOnClient.
 */
package net.veldavia.dndsheets.dungeon.network;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.client.gui.DungeonTraceScreen;
import net.veldavia.dndsheets.network.NetworkUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's answer to a paste that something is in the way: how many players stand in the
 * build's box, whether blocks are there already, whether it reaches above the build height. The
 * client asks the DM what to do ({@code DungeonPasteCheckScreen}).
 */
public class DungeonPasteCheckMessage {
    /**
     * Only players in the pasted level count, judged by their block position against the build's
     * box.
     */
    final int players;
    final boolean occupied;
    final boolean tooHigh;

    public DungeonPasteCheckMessage(int players, boolean occupied, boolean tooHigh) {
        this.players = players;
        this.occupied = occupied;
        this.tooHigh = tooHigh;
    }

    /**
     * Reads in the order buffer writes: player count first, then occupied, then tooHigh.
     */
    public DungeonPasteCheckMessage(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
    }

    public static void buffer(DungeonPasteCheckMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.players);
        buf.writeBoolean(message.occupied);
        buf.writeBoolean(message.tooHigh);
    }

    /** Checks the place of a build: blocks that would not give way, players inside its box, its top. */
    public static DungeonPasteCheckMessage of(ServerLevel level, BlockPos origin, List<GridToStructure.PlacedBlock> blocks) {
        // Only maxima are tracked, so the box always starts at the origin itself; a block at a
        // negative offset would fall outside it. With blocks at (0,0,0) and (4,2,7), the box runs
        // from origin to origin+(4,2,7).
        int[] max = {0, 0, 0};
        boolean occupied = false;
        // One solid block is enough to set occupied, but the loop keeps going because every block
        // is still needed to finish the box.
        for (GridToStructure.PlacedBlock b : blocks) {
            max[0] = Math.max(max[0], b.x());
            max[1] = Math.max(max[1], b.y());
            max[2] = Math.max(max[2], b.z());
            // Open space and marks build nothing, so they are never in the way.
            if (b.kind() != GridToStructure.Kind.AIR && b.kind() != GridToStructure.Kind.START
                    && b.kind() != GridToStructure.Kind.CONNECTOR
                    && !level.m_8055_(origin.m_7918_(b.x(), b.y(), b.z())).m_247087_()) {
                occupied = true;
            }
        }
        int players = 0;
        for (ServerPlayer p : level.m_6907_()) {
            BlockPos at = p.m_20183_();
            // Both ends are inclusive on every axis, so a player standing exactly on the box's top
            // or far edge is counted.
            if (at.m_123341_() >= origin.m_123341_() && at.m_123341_() <= origin.m_123341_() + max[0]
                    && at.m_123342_() >= origin.m_123342_() && at.m_123342_() <= origin.m_123342_() + max[1]
                    && at.m_123343_() >= origin.m_123343_() && at.m_123343_() <= origin.m_123343_() + max[2]) {
                players++;
            }
        }
        // tooHigh compares the top offset with the value m_151558_ returns. If that value is 320,
        // an origin y of 312 with a top offset of 8 gives 320 and is flagged, while 311 is not.
        return new DungeonPasteCheckMessage(players, occupied, origin.m_123342_() + max[1] >= level.m_151558_());
    }

    /**
     * Runs when the packet arrives. The stored verdict is handed unchanged to
     * DungeonTraceScreen.pasteCheck.
     */
    public static void handler(DungeonPasteCheckMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkUtil.handleOnClient(contextSupplier.get(),
                () -> DungeonTraceScreen.pasteCheck(message.players, message.occupied, message.tooHigh));
    }
}
