// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

/** The client's connection to the server: sends commands, and lists the players online. */
public class ClientPacketListener {
    /**
     * Stand-in: where commands the client sends go (the text without its leading slash). The host
     * sets it to run them on the server as the player.
     */
    public static volatile Consumer<String> commandSink = command -> { };
    /** Stand-in: where chat lines the client sends go. The host sets it to say them on the server as the player. */
    public static volatile Consumer<String> chatSink = text -> { };

    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** sendCommand: the command text without its slash. */
    public void m_246623_(String command) {
        // Hands the text to the static sink, which drops it until the host sets one; the game
        // sends a command packet to the server.
        commandSink.accept(command);
    }

    /** sendChat: a chat line. */
    public void m_246175_(String text) {
        chatSink.accept(text);
    }

    /** getPlayerInfo(UUID): the online player, or null. */
    @Nullable
    public synchronized PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }

    /** getOnlinePlayers */
    public synchronized Collection<PlayerInfo> m_105142_() {
        return new ArrayList<>(players.values());
    }

    /** Stand-in: a player came online. */
    public synchronized void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new PlayerInfo(profile));
    }
}
