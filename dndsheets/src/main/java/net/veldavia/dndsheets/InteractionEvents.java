/*
 * On the client, turns a main-hand right-click on a living entity into a menu request for that
 * creature, sent to the server, and cancels the normal interaction.
 */
package net.veldavia.dndsheets;

import net.veldavia.dndsheets.network.CreatureMenuRequestMessage;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public final class InteractionEvents {
    private InteractionEvents() {
    }

    /**
     * Cancelling with a SUCCESS result marks the click as handled, so the default entity
     * interaction does not also run.
     */
    public static void consume(PlayerInteractEvent event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Right-clicking a creature asks the server for its menu instead (the DM tool keeps its own use). */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The main-hand check stops the off-hand firing of this event from sending a second
        // request; non-living targets and the DM tool item keep their default handling.
        if (!event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getTarget() instanceof LivingEntity) || MonsterRegistry.isDmTool(event.getItemStack())) return;
        DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureMenuRequestMessage(event.getTarget().m_19879_()));
        consume(event);
    }
}
