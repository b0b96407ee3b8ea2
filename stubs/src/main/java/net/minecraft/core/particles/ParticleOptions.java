// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core.particles;

/** A kind of particle to show; the stand-in draws none. */
public interface ParticleOptions {
}
