// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player's permission level changed. */
public class PermissionsChangedEvent extends PlayerEvent {
    /**
     * No old or new level, unlike Forge.
     */
    public PermissionsChangedEvent(Player player) {
        super(player);
    }
}
