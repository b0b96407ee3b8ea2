// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level;

/** A world as events hand it over; {@link Level} is the one kind there is here. */
public interface LevelAccessor {
}
