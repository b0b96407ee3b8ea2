/*
 * Hooks into the Curios API: one method registers a Forge bus listener that hands the new stack of
 * a player's Curios slot change to a callback, and the other gathers a player's equipped Curios
 * stacks into a fresh list.
 */
package net.veldavia.dndsheets.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * Optional Curios hooks.
 */
final class CuriosSlots {

    private CuriosSlots() {}

    static void listenForEquip(BiConsumer<Player, ItemStack> onEquip) {
        // Each call registers another listener, so repeated calls run onEquip once per
        // registration.
        MinecraftForge.EVENT_BUS.addListener((CurioChangeEvent event) -> {
            // Non-player entities, and new stacks for which m_41619_ holds, are skipped.
            if (event.getEntity() instanceof Player player && !event.getTo().m_41619_()) {
                onEquip.accept(player, event.getTo());
            }
        });
    }

    static List<ItemStack> equippedStacks(Player player) {
        List<ItemStack> stacks = new ArrayList<>();
        // Without a Curios inventory, the returned list stays empty.
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            IItemHandlerModifiable equipped = inventory.getEquippedCurios();
            for (int slot = 0; slot < equipped.getSlots(); slot++) {
                ItemStack stack = equipped.getStackInSlot(slot);
                if (!stack.m_41619_()) {
                    stacks.add(stack);
                }
            }
        });
        return stacks;
    }
}
