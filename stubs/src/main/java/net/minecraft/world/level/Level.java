// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** A world: the entities in it. */
public class Level {
    /** isClientSide */
    public final boolean f_46443_;
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    /** Stand-in: the sounds played in this level, in order (nothing is heard). */
    public final List<SoundEvent> soundsPlayed = new CopyOnWriteArrayList<>();
    private long gameTime;

    public Level(boolean clientSide) {
        f_46443_ = clientSide;
    }

    public boolean isClientSide() {
        return f_46443_;
    }

    /** getEntity by network id */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Stand-in: removes a discarded entity. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Stand-in: every entity, players included. */
    public List<Entity> entities() {
        return entities;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** playSound near a position; {@code except} is a player who does not hear it. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        soundsPlayed.add(sound);
    }

    /** Stand-in: one tick of the level and its entities. */
    public void tick() {
        gameTime++;
        for (Entity e : entities) e.tick();
    }
}
