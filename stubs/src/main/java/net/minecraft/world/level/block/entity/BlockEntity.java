// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;

/** The data a block keeps beside its state (a chest's items, a sign's text). */
public class BlockEntity {
    private CompoundTag data = new CompoundTag();

    /** saveWithFullMetadata: a copy of its data. */
    public CompoundTag m_187480_() {
        // Returns only the stored data; Minecraft also writes the id and position.
        return data.m_6426_();
    }

    /** load: replaces its data. */
    public void m_142466_(CompoundTag tag) {
        data = tag.m_6426_();
    }
}
