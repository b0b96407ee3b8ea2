/*
 * Routes both calls to CuriosSlots only when Curios is loaded, using one check made when the class
 * initialises. Without Curios, listenForEquip does nothing and equippedStacks returns an empty
 * List.of(), which cannot be modified.
 */
package net.veldavia.dndsheets.compat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/** Curios compat: items worn in Curios slots, when Curios is loaded.
 *
 * <p>Curios is only referenced through {@link CuriosSlots}, so its classes load only when
 * Curios is installed. */
public final class CuriosCompat {
    private CuriosCompat() {}

    /**
     * This is checked once, at class initialisation, and the stored result serves both methods.
     */
    private static final boolean LOADED = ModList.get().isLoaded("curios");

    /** Calls {@code onEquip} with each item a player puts into a Curios slot. No-op without Curios. */
    public static void listenForEquip(BiConsumer<Player, ItemStack> onEquip) {
        if (LOADED) CuriosSlots.listenForEquip(onEquip);
    }

    /** The items in the player's Curios slots; empty without Curios. */
    public static List<ItemStack> equippedStacks(Player player) {
        return LOADED ? CuriosSlots.equippedStacks(player) : List.of();
    }
}
