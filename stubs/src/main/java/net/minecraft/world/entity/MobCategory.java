// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

/** The spawn category of an entity type. */
public enum MobCategory { MISC }
