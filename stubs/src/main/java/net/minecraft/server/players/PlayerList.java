// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The players online. */
public class PlayerList {
    /**
     * A copy-on-write list, so a loop over the players sees a snapshot and does not throw when a
     * player joins or leaves mid-loop, unlike the game's plain list.
     */
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** getPlayerByName */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_6302_().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** getPlayer by UUID */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    /** broadcastSystemMessage: to every player's chat or action bar. */
    public void m_240416_(Component message, boolean actionBar) {
        for (ServerPlayer p : players) p.m_5661_(message, actionBar);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        m_240416_(message, actionBar);
    }
}
