// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.state.properties;

/** Which half of a two-block-tall block (a door). */
public enum DoubleBlockHalf { UPPER, LOWER }
