/*
 * Registers four command roots, two names for public rolls and two for private ones, each taking
 * the rest of the line as one expression. Each run loads the player's sheet and checks the
 * expression with DiceManager.roll, whose result is used only to test for null. The roll players
 * see comes from a separate RollService call. After a successful roll the player's dice onboarding
 * step is marked.
 */
package net.veldavia.dndsheets.command;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.veldavia.dndsheets.DiceManager;
import net.veldavia.dndsheets.RollService;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.veldavia.dndsheets.SheetOps;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The roll roots: /roll (or /r) &lt;expression&gt; rolls with the player's sheet for everyone to see;
 * /rollprivate (or /rp) shows the roll to the roller alone.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class RollCommands {
	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		for (String root : List.of("roll", "r")) event.getDispatcher().register(root(root, false));
		for (String root : List.of("rollprivate", "rp")) event.getDispatcher().register(root(root, true));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> root(String name, boolean secret) {
		// greedyString takes everything after the root, spaces included, so "/r 1d20 + $dex" gets
		// the whole "1d20 + $dex".
		return Commands.literal(name).then(Commands.argument("expression", StringArgumentType.greedyString())
				.executes(c -> roll(c, secret)));
	}

	private static int roll(CommandContext<CommandSourceStack> c, boolean secret) throws CommandSyntaxException {
		// This throws, and so fails the command, when the source is not a player, such as the
		// server console.
		ServerPlayer p = c.getSource().getPlayerOrException();
		JsonObject s = SheetOps.sheet(p);
		String expression = StringArgumentType.getString(c, "expression");
		if (DiceManager.roll(s, expression) == null) {
			c.getSource().sendFailure(Component.literal("Can't roll \"" + expression + "\". Try 1d20 + $dex or 2d6 + 3."));
			// Returning 0 reports the command as failed; nothing is rolled and no onboarding step
			// is marked.
			return 0;
		}
		if (secret) RollService.rollPrivate(p, s, List.of(expression), List.of(), null);
		else RollService.roll(p, s, List.of(expression), List.of(), null);
		// The step is marked for public and private rolls alike, and only once the expression has
		// passed the check.
		Onboarding.mark(p, "dice");
		return 1;
	}
}
