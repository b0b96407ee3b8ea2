// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.narration;

/** Where a widget writes what a screen reader says about it. The stand-in reads nothing aloud. */
public interface NarrationElementOutput {
}
