// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.item;

/** How an item is shown. */
public enum ItemDisplayContext {
    /**
     * Only two of Minecraft's display contexts are here.
     */
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
