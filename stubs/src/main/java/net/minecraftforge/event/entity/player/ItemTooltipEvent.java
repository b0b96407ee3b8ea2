// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity.player;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** A stack's tooltip is being made; listeners may change its lines. */
public class ItemTooltipEvent extends Event {
    private final ItemStack stack;
    @Nullable
    private final Player player;
    private final List<Component> lines;

    /**
     * Takes no tooltip flag, unlike Forge, whose event gives one through getFlags.
     */
    public ItemTooltipEvent(ItemStack stack, @Nullable Player player, List<Component> lines) {
        this.stack = stack;
        this.player = player;
        this.lines = lines;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** The player looking at the tooltip, or null (as while the game starts). */
    @Nullable
    public Player getEntity() {
        return player;
    }

    public List<Component> getToolTip() {
        return lines;
    }
}
