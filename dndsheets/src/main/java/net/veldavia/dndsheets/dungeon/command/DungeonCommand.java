/*
 * Adds the DM-only dungeon subtree to the shared /dnd command and runs its two actions. Opening
 * sends the full piece list to the DM alone, so that client can show the builder. Undoing first
 * stops any paste still landing. It then asks PasteHistory to reverse the DM's newest paste and
 * reports how many blocks and creatures came back out.
 */
package net.veldavia.dndsheets.dungeon.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.command.DndCommand;
import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry;
import net.veldavia.dndsheets.dungeon.PasteHistory;
import net.veldavia.dndsheets.dungeon.PasteQueue;
import net.veldavia.dndsheets.dungeon.network.DungeonPieceListMessage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * {@code /dnd dungeon} (DM only): opens the dungeon builder on the DM's client;
 * {@code /dnd dungeon undopaste} takes the DM's newest paste back out; {@code /dnd dungeon logic ...}
 * is the dungeon logic's ({@link LogicCommand}).
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class DungeonCommand {
    private DungeonCommand() {}

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // The requires check sits on the dungeon node, so undopaste and the logic subtree are
        // gated with it: Brigadier only reaches children through a parent the source may use.
        DndCommand.area(event, Commands.m_82127_("dungeon")
                .requires(DndsheetsMod::canActAsDm)
                .executes(DungeonCommand::open)
                .then(Commands.m_82127_("undopaste").executes(DungeonCommand::undo))
                .then(LogicCommand.tree()));
    }

    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer dm = ctx.getSource().m_81375_();
        // The reply goes through PacketDistributor.PLAYER to this DM only. The message is built
        // from the DM's ServerLevel, so the start flags come from that server's stored pieces.
        DndsheetsDungeonMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> dm),
                DungeonPieceListMessage.of(dm.m_284548_(), DungeonPieceRegistry.all()));
        return 1;
    }

    private static int undo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer dm = ctx.getSource().m_81375_();
        // A paste still landing is stopped first, so its remaining blocks do not land over the undo.
        PasteQueue.cancel(dm);
        // A null result means the DM has no recorded paste to take back. The command then returns
        // 0, so it counts as a failed run.
        PasteHistory.Undone undone = PasteHistory.undo(dm);
        if (undone == null) {
            ctx.getSource().m_81352_(Component.m_237115_("chat.dndsheets.dungeon.nothing_to_undo"));
            return 0;
        }
        // The Undone record's block and creature counts fill the translated message as its two
        // arguments.
        ctx.getSource().m_288197_(() -> Component.m_237110_("chat.dndsheets.dungeon.undone",
                undone.blocks(), undone.creatures()), false);
        return 1;
    }
}
