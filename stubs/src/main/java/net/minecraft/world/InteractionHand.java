// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world;

/** A hand. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
