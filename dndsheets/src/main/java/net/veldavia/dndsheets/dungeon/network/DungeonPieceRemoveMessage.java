/*
 * Carries a dungeon piece id from client to server. On the server, handleOnServerAsDm runs the
 * handler with the sending player as dm. The handler looks the id up in DungeonPieceRegistry and
 * stops with a chat message if it is unknown. Otherwise it calls DungeonManager.removePiece,
 * confirms in chat and sends the DM a new DungeonPieceListMessage.
 */
package net.veldavia.dndsheets.dungeon.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.DungeonManager;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry;
import net.veldavia.dndsheets.network.NetworkUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** DM command: removes a dungeon piece and reports the result in chat. */
public class DungeonPieceRemoveMessage {

    /**
     * The piece id exactly as the sender wrote it; nothing checks it until the handler looks it
     * up.
     */
    String id;

    public DungeonPieceRemoveMessage(String id) {
        this.id = id;
    }

    /**
     * Reads the single string that buffer writes, so both sides must keep the same one-field
     * layout.
     */
    public DungeonPieceRemoveMessage(FriendlyByteBuf buffer) {
        this.id = buffer.m_130277_();
    }

    public static void buffer(DungeonPieceRemoveMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.id);
    }

    public static void handler(DungeonPieceRemoveMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        NetworkUtil.handleOnServerAsDm(context, dm -> {
            // An unknown id ends the handler here, so removePiece is only reached for ids the
            // registry returns a piece for.
            if (DungeonPieceRegistry.get(message.id) == null) {
                dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon.no_such_piece", message.id));
                return;
            }
            // Removal runs before the confirmation and before the list is built, so both are
            // produced after the removal call returns.
            DungeonManager.removePiece(dm.m_20194_(), message.id);
            dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon.piece_deleted", message.id));
            // Send the DM the updated piece list.
            DndsheetsDungeonMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> dm),
                    DungeonPieceListMessage.of(dm.m_284548_(), DungeonPieceRegistry.all()));
        });
    }
}
