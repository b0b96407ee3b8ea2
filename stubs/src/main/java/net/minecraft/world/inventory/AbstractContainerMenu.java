// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.inventory;

/** A container menu a player has open. The stand-in has only the player's own inventory menu. */
public class AbstractContainerMenu {
}
