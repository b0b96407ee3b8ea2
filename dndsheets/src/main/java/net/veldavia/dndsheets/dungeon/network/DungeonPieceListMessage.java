/*
 * Sends the server's jigsaw pieces to a DM's client, each with a flag for whether its stored
 * structure contains a START block. The two lists are parallel: hasStart at index i belongs to
 * piece i, so both are built in one pass and written in the same order. On the client, the handler
 * opens the builder. If the piece list screen is already showing, it instead rebuilds the builder
 * beneath it and reopens the list on top, so both show the new data.
 */
package net.veldavia.dndsheets.dungeon.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.dungeon.DungeonManager;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry.DungeonPiece;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.client.gui.DungeonBuilderScreen;
import net.veldavia.dndsheets.dungeon.client.gui.DungeonPieceListScreen;
import net.veldavia.dndsheets.network.NetworkUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's jigsaw pieces, each with whether its structure holds a start, for a DM: opens the
 * dungeon builder, or shows the fresh list over it when the piece list is open.
 */
public class DungeonPieceListMessage {
    final List<DungeonPiece> pieces;
    final List<Boolean> hasStart;

    public DungeonPieceListMessage(List<DungeonPiece> pieces, List<Boolean> hasStart) {
        this.pieces = pieces;
        this.hasStart = hasStart;
    }

    public DungeonPieceListMessage(FriendlyByteBuf buf) {
        // Piece fields are read in the order buffer writes them: id, structure, pool, weight as a
        // varint, then tags.
        this.pieces = buf.m_236845_(b -> new DungeonPiece(b.m_130277_(), b.m_130277_(), b.m_130277_(), b.m_130242_(),
                b.m_130277_()));
        // hasStart is read as a separate list after all the pieces, so its length comes from the
        // wire and not from pieces.
        this.hasStart = buf.m_236845_(FriendlyByteBuf::readBoolean);
    }

    public static void buffer(DungeonPieceListMessage message, FriendlyByteBuf buf) {
        buf.m_236828_(message.pieces, (b, piece) -> {
            b.m_130070_(piece.id());
            b.m_130070_(piece.structure());
            b.m_130070_(piece.pool());
            b.m_130130_(piece.weight());
            b.m_130070_(piece.tags());
        });
        buf.m_236828_(message.hasStart, FriendlyByteBuf::writeBoolean);
    }

    /** The pieces, looking in each one's structure in this level's world for a start. */
    public static DungeonPieceListMessage of(ServerLevel level, Collection<DungeonPiece> pieces) {
        // Flags follow the collection's iteration order, the same order List.copyOf keeps below,
        // so each flag stays beside its piece.
        List<Boolean> hasStart = new ArrayList<>();
        for (DungeonPiece piece : pieces) {
            // Each piece's blocks are loaded through DungeonManager from the level's server. One
            // block of kind START is enough to mark the piece.
            hasStart.add(DungeonManager.blocks(level.m_7654_(), piece).stream()
                    .anyMatch(b -> b.kind() == GridToStructure.Kind.START));
        }
        return new DungeonPieceListMessage(List.copyOf(pieces), hasStart);
    }

    public static void handler(DungeonPieceListMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkUtil.handleOnClient(contextSupplier.get(), () -> {
            if (Minecraft.m_91087_().f_91080_ instanceof DungeonPieceListScreen list) {
                // Back to the builder under the list, which the new builder then replaces.
                Minecraft.m_91087_().m_91152_(list.parentScreen());
                DungeonBuilderScreen.open(message.pieces, message.hasStart);
                // The current screen is read again after open, so the refreshed list is attached
                // to whatever screen that call left showing.
                DungeonPieceListScreen.openFrom(message.pieces, message.hasStart, Minecraft.m_91087_().f_91080_);
            } else {
                DungeonBuilderScreen.open(message.pieces, message.hasStart);
            }
        });
    }
}
