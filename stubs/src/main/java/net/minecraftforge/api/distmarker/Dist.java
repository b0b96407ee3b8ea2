// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
