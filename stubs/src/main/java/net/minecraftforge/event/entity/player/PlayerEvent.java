// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** An event about one player. */
public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /**
     * Takes no end-conquered flag, unlike Forge, whose event has isEndConquered.
     */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) {
            super(player);
        }
    }

    /** The player picked an item up from the ground. */
    public static class ItemPickupEvent extends PlayerEvent {
        private final net.minecraft.world.item.ItemStack stack;

        /**
         * Takes no item entity, unlike Forge, which also gives getOriginalEntity.
         */
        public ItemPickupEvent(Player player, net.minecraft.world.item.ItemStack stack) {
            super(player);
            this.stack = stack;
        }

        public net.minecraft.world.item.ItemStack getStack() {
            return stack;
        }
    }
}
