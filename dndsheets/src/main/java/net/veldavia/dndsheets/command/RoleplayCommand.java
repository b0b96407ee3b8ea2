/*
 * Registers five command trees on each command-registration event: /rp with one subcommand per
 * RoleplayManager.Verb, /npcsay, /speakas, /rollrequest and /answer. Each tree is built here and
 * then handed, with the event, to DndCommand.area. The handlers only parse arguments and pass the
 * work to RoleplayManager or ConversationManager. Only /npcsay, /speakas and /rollrequest are
 * gated by DndsheetsMod::canActAsDm. A handler returns 0 when nothing was done.
 */
package net.veldavia.dndsheets.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.veldavia.dndsheets.ConversationManager;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.RoleplayManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dndsheets")
public class RoleplayCommand {
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		// The /rp root and its per-player settings
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("rp");
		// Each enum constant becomes a subcommand named by its lower-cased name, so a constant FOO
		// becomes /rp foo, and adding a constant adds a subcommand with no other edit.
		for (RoleplayManager.Verb verb : RoleplayManager.Verb.values()) {
			root.then(Commands.m_82127_(verb.name().toLowerCase())
					.executes(ctx -> {
						// The enhanced-for variable is effectively final, so each lambda keeps its
						// own constant instead of the loop's last one.
						RoleplayManager.setVerb(ctx.getSource().m_81375_(), verb);
						return 1;
					}));
		}
		DndCommand.area(event, root);

		// /npcsay <npc> <text> - DM speaks as an NPC
		DndCommand.area(event, Commands.m_82127_("npcsay")
				.requires(DndsheetsMod::canActAsDm)
				.then(Commands.m_82129_("npc", IntegerArgumentType.integer(0))
						.then(Commands.m_82129_("text", StringArgumentType.greedyString())
								.executes(ctx -> {
									boolean said = ConversationManager.dmSays(ctx.getSource().m_81377_(),
											IntegerArgumentType.getInteger(ctx, "npc"),
											StringArgumentType.getString(ctx, "text"));
									if (!said)
										ctx.getSource().m_81352_(Component.m_237115_("chat.dndsheets.talk.no_conversation"));
									// The same false result sends the message and gives a command
									// result of 0.
									return said ? 1 : 0;
								})))
		);

		// /speakas off | /speakas <npc_id> - DM speaks as an NPC, or stops doing so
		DndCommand.area(event, Commands.m_82127_("speakas")
				.requires(DndsheetsMod::canActAsDm)
				.then(Commands.m_82127_("off")
						.executes(ctx -> {
							RoleplayManager.speakAsOff(ctx.getSource().m_81375_());
							return 1;
						}))
				.then(Commands.m_82129_("npc", IntegerArgumentType.integer(0))
						.executes(ctx -> {
							Entity npc = ctx.getSource().m_81372_()
									.m_6815_(IntegerArgumentType.getInteger(ctx, "npc"));
							// If the id has no entity in the source's level, speakAs is never
							// called.
							if (npc == null) {
								ctx.getSource().m_81352_(Component.m_237115_("chat.dndsheets.rp.speakas_lost")
										.m_130940_(ChatFormatting.GRAY));
								return 0;
							}
							RoleplayManager.speakAs(ctx.getSource().m_81375_(), npc);
							return 1;
						}))
		);

		// /rollrequest <skill|save|check> <name> <dc|-> <players> — DMs ask players to roll
		LiteralArgumentBuilder<CommandSourceStack> rollRequest = Commands.m_82127_("rollrequest").requires(DndsheetsMod::canActAsDm);
		// The same name, dc and players subtree hangs under all three literals, and the literal is
		// prefixed to the name, so "save" with name Dex is sent as "save:Dex".
		for (String type : new String[]{"skill", "save", "check"}) {
			rollRequest.then(Commands.m_82127_(type)
					.then(Commands.m_82129_("name", StringArgumentType.word())
							.then(Commands.m_82129_("dc", StringArgumentType.word())
									.then(Commands.m_82129_("players", StringArgumentType.greedyString())
											.executes(ctx -> {
												String dcText = StringArgumentType.getString(ctx, "dc");
												Integer dc;
												try {
													// A "-" means no DC and is passed as null; any other
													// text that is not an integer, such as "high", stops
													// here with the bad-request message.
													dc = dcText.equals("-") ? null : Integer.valueOf(dcText);
												} catch (NumberFormatException e) {
													ctx.getSource().m_81352_(Component.m_237115_("chat.dndsheets.rollrequest.bad"));
													return 0;
												}
												int sent = RoleplayManager.request(
														ctx.getSource().m_81375_(),
														type + ":" + StringArgumentType.getString(ctx, "name"),
														dc,
														RoleplayManager.resolveTargets(ctx.getSource().m_81375_(),
																StringArgumentType.getString(ctx, "players")));
												// Sent counts the requests made, so the command
												// result is that count, and 0 also gets the
												// bad-request message.
												if (sent == 0)
													ctx.getSource().m_81352_(Component.m_237115_("chat.dndsheets.rollrequest.bad"));
												return sent;
											})))));
		}
		DndCommand.area(event, rollRequest);

		// /answer <id> — the player's answer to a roll request
		DndCommand.area(event, Commands.m_82127_("answer")
				.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
						.executes(ctx -> {
							// The command reports 1 whatever answer does with the id.
							RoleplayManager.answer(ctx.getSource().m_81375_(),
									IntegerArgumentType.getInteger(ctx, "id"));
							return 1;
						})));
	}
}
