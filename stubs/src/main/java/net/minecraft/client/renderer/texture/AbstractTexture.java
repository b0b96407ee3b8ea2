// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer.texture;

/** A texture the game can draw with. */
public abstract class AbstractTexture {
}
