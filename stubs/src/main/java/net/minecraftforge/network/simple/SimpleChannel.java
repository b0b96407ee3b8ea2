// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Each message sent is written to bytes and read back as it would be
 * on the other side, then handed to its handler there; a message registered for one direction and
 * sent the other way is dropped.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger(SimpleChannel.class);

    /** Stand-in: the player whose client is connected (the launcher's player). */
    public static ServerPlayer clientPlayer;
    /** Stand-in: the player the client's messages come from while the host acts for another player. */
    public static ServerPlayer actingFor;
    /** Stand-in: runs work on the client's main thread. */
    public static Executor clientThread = Runnable::run;

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();

    private record Registration<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                   Optional<NetworkDirection> direction) { }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        byType.put(type, new Registration<>(index, encoder, decoder, handler, direction));
    }

    /** From the client to the server, as the client's player. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, actingFor != null ? actingFor : clientPlayer);
    }

    /** From the server to the target players' clients. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.players().forEach(p -> deliver(message, NetworkDirection.PLAY_TO_CLIENT, p));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player) {
        Registration<M> reg = (Registration<M>) byType.get(message.getClass());
        if (reg == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(reg.index());
        reg.encoder().accept(message, buf);
        if (buf.m_130242_() != reg.index()) throw new IllegalStateException("index");
        M received = reg.decoder().apply(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " left " + buf.readableBytes()
                    + " bytes unread: its read does not match its write");
        }
        if (reg.direction().isPresent() && reg.direction().get() != direction) {
            LOGGER.warn("Dropped {} sent {} on {}", message.getClass().getSimpleName(), direction, name);
            return;
        }
        // Only the connected client runs client-bound messages; other players have no client here.
        if (player == null || direction == NetworkDirection.PLAY_TO_CLIENT && player != clientPlayer) return;
        Executor thread = direction == NetworkDirection.PLAY_TO_SERVER ? player.getServer()::execute : clientThread;
        NetworkEvent.Context context = new NetworkEvent.Context(direction,
                direction == NetworkDirection.PLAY_TO_SERVER ? player : null, thread);
        // The handler runs at once on the sending thread, inside the send call, unlike Forge,
        // where it runs later on the receiving side's network thread; so a handler that does not
        // use enqueueWork runs on whatever thread sent the message, and any state the sender
        // changes after sending is not yet changed when the handler reads it.
        reg.handler().accept(received, () -> context);
    }
}
