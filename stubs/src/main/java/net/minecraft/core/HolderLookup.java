// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A view of a registry for parsers: values by id. */
public interface HolderLookup<T> {
    /** Stand-in: the value with that id, or null. */
    @Nullable
    T find(ResourceLocation id);
}
