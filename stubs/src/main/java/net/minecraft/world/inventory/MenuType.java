// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.inventory;

/** A kind of container menu. The mod registers none; the type exists for its (empty) register. */
public class MenuType<T> {
}
