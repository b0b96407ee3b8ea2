package net.veldavia.dndsheets.command;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.ScreenActionMessage;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * {@code /dnd compendium} — opens the compendium browser on the caller's client.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class CompendiumCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Attached as an area, so this lives at /dnd compendium rather than as its own root.
        DndCommand.area(event, Commands.m_82127_("compendium").executes(ctx -> {
            // Sent only to the calling player's client; nothing opens for anyone else, and a
            // caller that is no player is told so.
            ServerPlayer player = ctx.getSource().m_81375_();
            DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(
              () -> player),
              new ScreenActionMessage(ScreenActionMessage.Action.COMPENDIUM_OPEN));
            return 1;
        }));
    }
}
