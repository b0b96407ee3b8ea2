// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world;

/** The outcome of using an item or block. */
public enum InteractionResult { SUCCESS }
