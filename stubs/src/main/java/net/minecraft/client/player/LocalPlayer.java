// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player at this client: its connection, and messages shown on its own screen. */
public class LocalPlayer extends Player {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** Stand-in: the operator level the server gave this player (0 for none). */
    public int permissionLevel;

    public LocalPlayer(ClientLevel level, UUID id, String name, ClientPacketListener connection) {
        super(level, name);
        m_20084_(id);
        this.f_108617_ = connection;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** displayClientMessage: to the chat, or to the action bar. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) Minecraft.m_91087_().f_91065_.m_93063_(message, false);
        else Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }

    /** sendSystemMessage: to the chat. */
    @Override
    public void m_213846_(Component message) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }
}
