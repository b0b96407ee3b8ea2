package net.veldavia.dndsheets;

import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class InteractionEvents {
    private InteractionEvents() {
    }

    /**
     * This cancels the event but reports SUCCESS, so the interaction counts as handled.
     */
    public static void consume(PlayerInteractEvent event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
