// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of items. */
public interface IItemHandlerModifiable {
    /**
     * No setStackInSlot here, unlike Forge.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
