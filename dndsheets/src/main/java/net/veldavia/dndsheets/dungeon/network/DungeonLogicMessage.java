package net.veldavia.dndsheets.dungeon.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.logic.LogicWorld;
import net.veldavia.dndsheets.network.NetworkUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * One packet carrying all the dungeon logic traffic: DM -> server requests
 * and server -> client results. The payload is a string whose meaning
 * depends on the action.
 */
public class DungeonLogicMessage {

    /**
     * Any action without its own case in handler falls to the default branch and is handled as DM
     * traffic, so a new server-to-client or any-player action needs its own case.
     */
    public enum Action {
        // DM -> server (the request) and server -> client (the answer)
        SNAPSHOT,
        // server -> client
        OBJECTIVES, OVERLAY, ERRORS,
        // DM -> server
        EDIT, IMPORT, VALIDATE, FIRE, RESET,
        DOOR, ZONE, OBJECTIVE,
        // any player -> server
        CHECK,
        // DM -> server
        SLICE, STAMP
    }

    /** Longest payload string that is sent. */
    public static final int MAX_PAYLOAD = 30_000;

    final Action action;
    final String payload;

    /** A payload longer than {@link #MAX_PAYLOAD} is sent as an empty string. */
    public DungeonLogicMessage(Action action, String payload) {
        this.action = action;
        // An oversized payload is blanked rather than cut, so the receiver never gets a partial
        // string. A null payload throws here.
        this.payload = payload.length() > MAX_PAYLOAD ? "" : payload;
    }

    public DungeonLogicMessage(FriendlyByteBuf buf) {
        this.action = buf.m_130066_(Action.class);
        // Reads back in the same order that buffer writes: action first, then payload, with the
        // same MAX_PAYLOAD limit.
        this.payload = buf.m_130136_(MAX_PAYLOAD);
    }

    public static void buffer(DungeonLogicMessage message, FriendlyByteBuf buffer) {
        buffer.m_130068_(message.action);
        buffer.m_130072_(message.payload, MAX_PAYLOAD);
    }

    /** Sends a message from the server to one player. */
    public static void send(ServerPlayer player, Action action, String payload) {
        DndsheetsDungeonMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new DungeonLogicMessage(action, payload));
    }

    /** Sends a message from the client to the server. */
    public static void toServer(Action action, String payload) {
        DndsheetsDungeonMod.PACKET_HANDLER.sendToServer(new DungeonLogicMessage(action, payload));
    }

    public static void handler(DungeonLogicMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        switch (message.action) {
            // A snapshot at the server is the DM's request, at a client the answer.
            case SNAPSHOT -> {
                NetworkUtil.handleOnClient(context, () -> LogicClient.receive(message.action, message.payload));
                NetworkUtil.handleOnServerAsDm(context,
                        dm -> LogicWorld.onDmMessage(dm, message.action, message.payload));
            }
            // Results from the server are handled on the client.
            case OBJECTIVES, OVERLAY, ERRORS ->
                NetworkUtil.handleOnClient(context,
                        () -> LogicClient.receive(message.action, message.payload));
            // A check may come from any player, not only the DM.
            case CHECK -> NetworkUtil.handleOnServer(context, () -> {
                ServerPlayer sender = context.getSender();
                // A check with no sending player is dropped.
                if (sender != null) {
                    LogicWorld.onCheck(sender, message.payload);
                }
            });
            // Everything else is DM traffic.
            default -> NetworkUtil.handleOnServerAsDm(context,
                    dm -> LogicWorld.onDmMessage(dm, message.action, message.payload));
        }
    }
}
