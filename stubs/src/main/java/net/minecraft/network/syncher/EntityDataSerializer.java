// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network.syncher;

/** The kind of value a synched entry holds; the stand-in sends nothing, so it only names it. */
public interface EntityDataSerializer<T> {
    /** Stand-in: the Java type of the values. */
    Class<T> valueType();
}
