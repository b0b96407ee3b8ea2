// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** A player's items: slots 0-8 are the hotbar. */
public class Inventory {
    /** selected: the hotbar slot in hand */
    public int f_35977_;
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    /** getContainerSize */
    public int m_6643_() {
        return items.length;
    }

    /** add: into the slot in hand if it is empty, else the first empty slot; false when full. */
    public boolean m_36054_(ItemStack stack) {
        // Unlike Minecraft, stacks never merge, and an empty selected slot is filled before the
        // first empty one.
        int slot = m_8020_(f_35977_).m_41619_() ? f_35977_ : -1;
        for (int i = 0; i < items.length && slot < 0; i++) {
            if (items[i].m_41619_()) slot = i;
        }
        if (slot < 0) return false;
        items[slot] = stack;
        return true;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
