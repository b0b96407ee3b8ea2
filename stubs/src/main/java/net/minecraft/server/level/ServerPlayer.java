// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.level;

import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    /** connection */
    public final net.minecraft.server.network.ServerGamePacketListenerImpl f_8906_ =
            new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private final int permissionLevel;
    /** Stand-in: where this player's chat and action-bar lines go (to the client), or nowhere. */
    public BiConsumer<Component, Boolean> messages = (c, bar) -> { };

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.f_8924_ = server;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public boolean hasPermissions(int level) {
        // The level is fixed when the player is made; Minecraft asks the server for the profile's
        // permission level each time, so a change in ops shows at once.
        return permissionLevel >= level;
    }

    @Override
    public void m_213846_(Component message) {
        messages.accept(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.accept(message, actionBar);
    }

    /** playNotifySound: a sound for this player alone (kept with the level's sounds). */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch) {
        level.soundsPlayed.add(sound);
    }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, this, m_284548_(), m_20182_(), permissionLevel, this::m_213846_);
    }
}
