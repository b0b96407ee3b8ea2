/*
 * Adds a "mods" entry to the /dnd tree through DndCommand.area. Running it sends the calling
 * player a network message that asks their client to open the mods screen.
 */
package net.veldavia.dndsheets.command;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.ScreenActionMessage;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "dndsheets")
public class ModsCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        DndCommand.area(event, Commands.m_82127_("mods").executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            // The message goes only to this one player, carrying the MODS_OPEN action.
            DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ScreenActionMessage(ScreenActionMessage.Action.MODS_OPEN));
            // Returns 1 as the command's result.
            return 1;
        }));
    }
}
