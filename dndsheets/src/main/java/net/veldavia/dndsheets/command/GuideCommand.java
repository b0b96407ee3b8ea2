/*
 * Hooks a guide action into the dnd command tree on Forge's command registration event and, when
 * run, sends the running player a tutorial-open packet. The DM flag is computed on the server each
 * time the command runs.
 */
package net.veldavia.dndsheets.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.TutorialOpenMessage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * {@code /dnd guide}: sends the player a {@link TutorialOpenMessage} so the
 * client opens the tutorial, flagged with whether the player can act as DM.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class GuideCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        DndCommand.area(event, Commands.m_82127_("guide")
            .executes(GuideCommand::open));
    }

    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // PacketDistributor.PLAYER addresses only this player's connection, so other players never
        // get the tutorial packet.
        DndsheetsMod.PACKET_HANDLER.send(
            PacketDistributor.PLAYER.with(() -> player),
            new TutorialOpenMessage(DndsheetsMod.canActAsDm(player)));
        // Returns 1, the Brigadier success count for one player served.
        return 1;
    }
}
