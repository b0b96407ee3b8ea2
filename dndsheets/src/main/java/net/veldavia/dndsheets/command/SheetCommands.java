package net.veldavia.dndsheets.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.veldavia.dndsheets.SheetOps;
import net.veldavia.dndsheets.SpellPacks;
import net.veldavia.dndsheets.SrdSpells;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In-game combat commands:
 *
 *   /sheet roll <what> [damage]            skills, abilities, attacks, spells - or "initiative"; Tab-completes
 *                                          the options the player actually has
 *   /sheet health <amount>                 set exact HP - "14", "+5" to heal, "-5" to take damage
 *   /sheet damage <n> | /sheet heal <n>    subtract / add HP
 *   /sheet temphp <n>                      set temporary HP
 *   /sheet rest                            long rest - HP and spell slots restored
 *   /sheet status                          show the sheet's status
 *   /sheet campaign <n>                    change your campaign
 *   /sheet reloadspells                    reload the spell packs (permission level 2)
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class SheetCommands {

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
		// "roll" uses a greedy string, so it must stay the last argument of its branch; it lets
		// names with spaces through, such as "sleight of hand". Only "reloadspells" requires
		// permission level 2.
		d.register(Commands.literal("sheet")
				.then(Commands.literal("health")
						.then(Commands.argument("amount", StringArgumentType.word()).executes(SheetCommands::health)))
				.then(Commands.literal("damage")
						.then(Commands.argument("amount", IntegerArgumentType.integer(0))
								.executes(c -> changeHp(c, IntegerArgumentType.getInteger(c, "amount")))))
				.then(Commands.literal("heal")
						.then(Commands.argument("amount", IntegerArgumentType.integer(0))
								.executes(c -> changeHp(c, -IntegerArgumentType.getInteger(c, "amount")))))
				.then(Commands.literal("temphp")
						.then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(SheetCommands::tempHp)))
				.then(Commands.literal("rest").executes(SheetCommands::rest))
				.then(Commands.literal("status").executes(SheetCommands::status))
				.then(Commands.literal("campaign")
						.then(Commands.argument("number", StringArgumentType.word()).executes(SheetCommands::campaign)))
				.then(Commands.literal("roll")
						.then(Commands.argument("what", StringArgumentType.greedyString())
								.suggests(ROLL_SUGGESTIONS)
								.executes(SheetCommands::rollByName)))
				.then(Commands.literal("reloadspells").requires(s -> s.hasPermission(2)).executes(c -> {
					SpellPacks.reload();
					c.getSource().sendSuccess(() -> Component.literal("Loaded " + SrdSpells.custom().size() + " pack spells"), false);
					return 1;
				})));
	}

	private interface PlayerAction { void run(ServerPlayer p) throws CommandSyntaxException; }

	/**
	 * Throws if the command source is not a player. Returns 1 so a completed action counts as a
	 * success.
	 */
	private static int run(CommandContext<CommandSourceStack> c, PlayerAction a) throws CommandSyntaxException {
		a.run(c.getSource().getPlayerOrException());
		return 1;
	}

	/**
	 * Uses the sheet's characterName when it is set, otherwise the player's name. The message goes
	 * to the sheet's campaign.
	 */
	private static void announce(ServerPlayer p, JsonObject sheet, String what) {
		String who = sheet.has("characterName") ? sheet.get("characterName").getAsString() : p.getName().getString();
		SheetOps.tellCampaign(p.server, SheetOps.campaignOf(sheet),
				Component.literal(who + " " + what).withStyle(ChatFormatting.YELLOW));
	}

	/**
	 * Order matters: the array index is passed as the roll index. Index 6, one past strength to
	 * charisma, is used for initiative, so appending an ability would collide with it.
	 */
	private static final String[] ABILITIES = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
	/**
	 * Order matters here too: the skill index is sent as the roll index for category 2.
	 */
	private static final String[] SKILLS = {"athletics", "acrobatics", "sleight of hand", "stealth",
			"arcana", "history", "investigation", "nature", "religion",
			"animal handling", "insight", "medicine", "perception", "survival",
			"deception", "intimidation", "performance", "persuasion"};

	/// Dispatch on the first character: "-" or "+" adjusts (takes damage / heals), a plain number
	/// sets the hit points to exactly that.
	private static int health(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		String amount = StringArgumentType.getString(c, "amount").trim();
		int n;
		try {
			// Every "+" is dropped and "-" is kept, so "+5" parses to 5 and "-5" parses to -5.
			n = Integer.parseInt(amount.replace("+", ""));
		} catch (NumberFormatException e) {
			c.getSource().sendFailure(Component.literal("Use a number: -20 to take damage, +5 to heal, or 30 to set HP."));
			return 0;
		}
		// changeHp treats a positive delta as damage, so the sign is flipped: "-5" gives delta 5,
		// taking 5 damage, and "+5" gives delta -5, healing 5.
		if (amount.startsWith("-") || amount.startsWith("+")) return changeHp(c, -n);
		return run(c, p -> {
			JsonObject s = SheetOps.sheet(p);
			int before = SheetOps.intField(s, "hitPoints", 0);
			// Clamped to 0..max: with max 22, "30" sets 22 and "0" sets 0.
			int hp = Math.max(0, Math.min(SheetOps.maxHp(s), n));
			s.addProperty("hitPoints", String.valueOf(hp));
			SheetOps.commit(p, s);
			announce(p, s, "is now at " + hp + " HP (was " + before + ")");
		});
	}

	/**
	 * A positive delta damages and a negative one heals, matching the damage and heal literals.
	 * SheetOps.changeHp returns the text to announce.
	 */
	private static int changeHp(CommandContext<CommandSourceStack> c, int delta) throws CommandSyntaxException {
		return run(c, p -> {
			JsonObject s = SheetOps.sheet(p);
			String what = SheetOps.changeHp(s, delta);
			SheetOps.commit(p, s);
			announce(p, s, what);
		});
	}

	private static int tempHp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		return run(c, p -> {
			JsonObject s = SheetOps.sheet(p);
			int t = IntegerArgumentType.getInteger(c, "amount");
			// This replaces any existing temporary HP rather than adding to it. The argument is at
			// least 0.
			s.addProperty("hitPointsTemp", String.valueOf(t));
			SheetOps.commit(p, s);
			announce(p, s, "has " + t + " temporary HP");
		});
	}

	private static int rest(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		return run(c, p -> {
			JsonObject s = SheetOps.sheet(p);
			SheetOps.longRest(s);
			SheetOps.commit(p, s);
			announce(p, s, "finishes a long rest (HP and spell slots restored)");
		});
	}

	private static int status(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		return run(c, p -> p.sendSystemMessage(SheetOps.status(SheetOps.sheet(p))));
	}

	private static int campaign(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		return run(c, p -> {
			JsonObject s = SheetOps.sheet(p);
			String n = StringArgumentType.getString(c, "number");
			// The word is stored as typed; nothing checks that it is a number.
			s.addProperty("campaign", n);
			SheetOps.commit(p, s);
			p.sendSystemMessage(Component.literal("Your sheet is now in campaign " + n + ".").withStyle(ChatFormatting.YELLOW));
		});
	}

	/// Tab-completion for /sheet roll: the options this player's own sheet actually has - their
	/// attacks and spells by name, skills, abilities (plus "<ability> save"), and "initiative".
	private static final SuggestionProvider<CommandSourceStack> ROLL_SUGGESTIONS = (c, b) -> {
		// These fixed options are offered even when no sheet names are added.
		java.util.List<String> options = new java.util.ArrayList<>(java.util.List.of("initiative"));
		for (String a : ABILITIES) {
			options.add(a);
			options.add(a + " save");
		}
		for (String sk : SKILLS) options.add(sk);
		// Only player sources get their sheet's attack and spell names; other sources get just the
		// fixed list.
		if (c.getSource().getEntity() instanceof ServerPlayer p) {
			JsonObject s = SheetOps.sheet(p);
			for (String key : new String[] {"attacks", "spells"})
				s.getAsJsonArray(key).forEach(e -> {
					// Names are lowercased because resolve compares against a lowercased query.
					if (e.getAsJsonObject().has("name")) options.add(e.getAsJsonObject().get("name").getAsString().toLowerCase(java.util.Locale.ROOT));
				});
		}
		return net.minecraft.commands.SharedSuggestionProvider.suggest(options, b);
	};

	/// /sheet roll <what>: looks the name up on the player's own sheet - initiative, an ability,
	/// a skill, an attack or a spell - and hands it to the roll announcer. "ability save" rolls a
	/// save; a trailing "damage"/"dmg"/"heal"/"healing" picks the damage line of attacks and spells.
	private static int rollByName(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		ServerPlayer p = c.getSource().getPlayerOrException();
		JsonObject s = SheetOps.sheet(p);
		// {category, index, group} for RollAnnouncerProcedure (0/1 = ability check/save, index 6 = initiative,
		// 2 = skills, 3 = attacks, 4 = spells)
		int[] roll = resolve(s, StringArgumentType.getString(c, "what"));
		if (roll == null) {
			c.getSource().sendFailure(Component.literal("Nothing on your sheet called that. Try a skill (stealth), " +
					"an ability (dex, dex save), initiative, an attack or a spell."));
			return 0;
		}
		// roll holds {category, index, group} as documented above resolve's call.
		net.veldavia.dndsheets.procedures.RollAnnouncerProcedure.execute(p, p.getStringUUID(), roll[0], roll[1], roll[2]);
		return 1;
	}

	/// Resolves a query to {category, index, group}, or null. Needs just the sheet and the query.
	@javax.annotation.Nullable static int[] resolve(JsonObject s, String query) {
		String q = query.trim().toLowerCase(java.util.Locale.ROOT);
		// A damage suffix makes attacks and spells pick their damage line below.
		boolean damage = q.endsWith(" damage") || q.endsWith(" dmg") || q.endsWith(" heal") || q.endsWith(" healing");
		// Strips one trailing qualifier: "dex save" becomes "dex", and "longsword damage" becomes
		// "longsword".
		String base = q.replaceAll("\\s+(damage|dmg|heal|healing|check|attack|save|saving throw)$", "").trim();
		// Initiative is an ability check (category 0) at index 6, just past the six abilities.
		if (base.equals("initiative") || base.equals("init")) return new int[] {0, 6, 0};
		// A prefix of at least 3 characters is required. Abilities are tried before skills, and
		// the first in array order wins: "dex" gives dexterity, "per" gives perception rather than
		// performance.
		for (int i = 0; i < ABILITIES.length; i++)
			if (base.length() >= 3 && ABILITIES[i].startsWith(base))
				return new int[] {q.endsWith(" save") || q.endsWith(" saving throw") ? 1 : 0, i, 0};
		for (int i = 0; i < SKILLS.length; i++)
			if (base.length() >= 3 && SKILLS[i].startsWith(base)) return new int[] {2, i, 0};
		// Attacks and spells accept any non-empty prefix, with no 3-character minimum. The first
		// entry in sheet order wins.
		JsonArray attacks = s.getAsJsonArray("attacks");
		for (int i = 0; i < attacks.size(); i++) {
			JsonObject a = attacks.get(i).getAsJsonObject();
			if (a.has("name") && a.get("name").getAsString().toLowerCase(java.util.Locale.ROOT).startsWith(base) && !base.isEmpty())
				return new int[] {3, i, !damage && a.getAsJsonArray("rolls").size() > 1
						&& !a.getAsJsonArray("rolls").get(1).getAsJsonArray().get(0).getAsJsonObject().get("expression")
								.getAsString().isBlank() ? 1 : 0};
		}
		JsonArray spells = s.getAsJsonArray("spells");
		for (int i = 0; i < spells.size(); i++) {
			JsonObject sp = spells.get(i).getAsJsonObject();
			if (sp.has("name") && sp.get("name").getAsString().toLowerCase(java.util.Locale.ROOT).startsWith(base) && !base.isEmpty())
				return new int[] {4, i, !damage && sp.has("attackRoll")
						&& !sp.get("attackRoll").getAsString().isBlank() ? 0 : 1};
		}
		return null;
	}
}
