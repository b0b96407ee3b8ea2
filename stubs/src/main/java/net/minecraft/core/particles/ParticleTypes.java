// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core.particles;

/** The particle kinds the mod shows. */
public class ParticleTypes {
    public static final ParticleOptions POOF = new ParticleOptions() { };
    public static final ParticleOptions ENCHANT = new ParticleOptions() { };
    public static final ParticleOptions FLAME = new ParticleOptions() { };
    public static final ParticleOptions SNOWFLAKE = new ParticleOptions() { };
    public static final ParticleOptions ENCHANTED_HIT = new ParticleOptions() { };
}
