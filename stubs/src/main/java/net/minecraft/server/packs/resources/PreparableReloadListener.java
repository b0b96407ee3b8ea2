// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.packs.resources;

/** Something that reloads when the resources do. */
public interface PreparableReloadListener {
}
