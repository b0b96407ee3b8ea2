// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A level on the server. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getEntity by UUID */
    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    /** sendParticles to one viewer: the stand-in draws nothing. */
    public <T extends net.minecraft.core.particles.ParticleOptions> boolean sendParticles(ServerPlayer viewer, T type,
            boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Always true here; Minecraft's gives false when the viewer is in another level or farther
        // than 32 blocks away, or 512 with force.
        return true;
    }

    /** getAllEntities */
    public Iterable<net.minecraft.world.entity.Entity> m_8583_() {
        return entities;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }
}
