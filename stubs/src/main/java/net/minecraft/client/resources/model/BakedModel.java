// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.resources.model;

/** A block's model, ready to draw. */
public interface BakedModel {
}
