// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core;

/** A point in the world. */
public interface Position {
    double x();

    double y();

    double z();
}
