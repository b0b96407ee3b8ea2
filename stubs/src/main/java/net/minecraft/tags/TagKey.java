// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.tags;

import java.util.Set;

/** A named group of registry entries; the stand-in's tags list their members' ids. */
public class TagKey<T> {
    private final Set<String> members;

    public TagKey(Set<String> members) {
        this.members = members;
    }

    /** Stand-in: whether the entry with this id is in the tag. */
    public boolean contains(String id) {
        return members.contains(id);
    }
}
