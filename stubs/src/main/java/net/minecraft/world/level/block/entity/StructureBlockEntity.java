// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.entity;

/** The block entity of its block, which opens its own screen. */
public class StructureBlockEntity extends BlockEntity {
}
