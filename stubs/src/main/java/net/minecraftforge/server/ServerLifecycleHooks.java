// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/** The running server. */
public final class ServerLifecycleHooks {
    @Nullable
    private static MinecraftServer current;

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** Stand-in: the server that has started. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        current = server;
    }
}
