// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Network events; {@link Context} is what a message handler gets. */
public class NetworkEvent {
    /** The arrival of one packet: its direction, its sender on the server, and the receiving side's thread. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private final Executor sideThread;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor sideThread) {
            this.direction = direction;
            this.sender = sender;
            this.sideThread = sideThread;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player, on the server; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, sideThread);
        }

        /** Nothing else would handle the packet here, so the mark changes nothing. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
