/*
 * Answers the initiative tracker's questions about a player from that player's stored character
 * sheet, and starts its rolls through dndsheets' roll service. Reads fetch the sheet with
 * SheetLoader.getServerSheet and return null when the player has no sheet. Writes load the sheet
 * with SheetOps.sheet, change one field and save it with SheetOps.commit. rollOnHit turns the
 * sheet's default attack or spell into lists of dice expressions with matching labels, then hands
 * them to RollService.roll.
 */
package net.veldavia.dndsheets.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.AttackChoices;
import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.RollService;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SheetOps;
import net.minecraft.server.level.ServerPlayer;
import net.toonilooni.rollforinitiative.api.CharacterProvider;

/// CharacterProvider backed by the player's own character sheet: rollforinitiative reads the
/// character name, current hp / max / AC, dexterity, campaign and companions from the sheet, and
/// runs initiative, attacks and other rolls through dndsheets' roll pipeline.
final class SheetCharacters implements CharacterProvider {
	@Nullable
	private static JsonObject sheet(ServerPlayer player) {
		return SheetLoader.getServerSheet(player.getStringUUID());
	}

	@Override
	@Nullable
	public String characterName(ServerPlayer player) {
		JsonObject s = sheet(player);
		return s == null ? null : RollService.who(s, player);
	}

	@Override
	@Nullable
	public String campaign(ServerPlayer player) {
		JsonObject s = sheet(player);
		// an unset campaign counts as campaign 1
		String c = s != null && s.has("campaign") ? s.get("campaign").getAsString().trim() : "";
		return c.isEmpty() ? "1" : c;
	}

	@Override
	public boolean setCampaign(ServerPlayer player, String campaign) {
		JsonObject s = SheetOps.sheet(player);
		s.addProperty("campaign", campaign);
		SheetOps.commit(player, s);
		return true;
	}

	@Override
	@Nullable
	public Integer dexterity(ServerPlayer player) {
		JsonObject s = sheet(player);
		try {
			// A null sheet gives null, but a missing or non-numeric dexterity throws inside the
			// try and falls back to 10.
			return s == null ? null : Integer.parseInt(s.get("dexterity").getAsString().trim());
		}
		catch (Exception e) {
			return 10;
		}
	}

	@Override
	@Nullable
	public Status status(ServerPlayer player) {
		JsonObject s = sheet(player);
		// Missing hit point fields read as 0, and a missing armor class is sent as an empty
		// string.
		return s == null ? null : new Status(SheetOps.intField(s, "hitPoints", 0),
				SheetOps.intField(s, "hitPointsMax", 0),
				s.has("armorClass") ? s.get("armorClass").getAsString() : "");
	}

	@Override
	public boolean rollInitiative(ServerPlayer player, java.util.function.IntConsumer onTotal) {
		// roll initiative through the normal roll announcer
		net.veldavia.dndsheets.procedures.RollAnnouncerProcedure.execute(
				player, player.getStringUUID(), 0, 6, 0);
		return true;
	}

	@Override
	public void rollOnHit(ServerPlayer player, String targetName, AttackRolled attackRolled) {
		JsonObject sheet = sheet(player);
		// Only the sheet's defaultAttack is rolled; with no sheet, no default, or no match from
		// AttackChoices.find, nothing is rolled and the tracker gets no total.
		AttackChoices.Choice choice = sheet != null && sheet.has("defaultAttack")
				? AttackChoices.find(sheet, sheet.get("defaultAttack").getAsString()) : null;
		if (choice == null) return;
		List<String> exprs = new ArrayList<>();
		List<String> ctxs = new ArrayList<>();
		String name = sheet.getAsJsonArray(choice.list()).get(choice.index()).getAsJsonObject()
				.get("name").getAsString();
		if (choice.list().equals("attacks")) {
			// the to-hit line first, then the damage line
			for (int group : new int[] {1, 0}) {
				RollIndex roll = new RollIndex(RollIndex.Category.ATTACKS, choice.index(), group);
				// A failed lookup skips only this group, so the damage line can still roll when
				// the to-hit line fails.
				try {
					List<String> ex = roll.findExpressionsInSheet(sheet);
					List<String> cx = roll.findContextsInSheet(sheet);
					for (int k = 0; k < ex.size(); k++)
						if (!ex.get(k).isBlank()) {
							exprs.add(ex.get(k));
							// Uses the sheet's own label when there is one; otherwise a sword's
							// to-hit line against a zombie is labelled "Sword attack vs Zombie".
							ctxs.add((k < cx.size() && !cx.get(k).isBlank() ? cx.get(k)
									: name + (group == 1 ? " attack" : " damage")) + " vs " + targetName);
						}
				} catch (Exception ignored) {}
			}
		} else {
			JsonObject spell = sheet.getAsJsonArray("spells").get(choice.index()).getAsJsonObject();
			for (String[] f : new String[][] {{"attackRoll", " spell attack"}, {"damageRoll", " damage"}})
				if (spell.has(f[0]) && !spell.get(f[0]).getAsString().isBlank()) {
					exprs.add(spell.get(f[0]).getAsString());
					ctxs.add(name + f[1] + " vs " + targetName);
				}
		}
		if (exprs.isEmpty()) return;
		// Decides whether the first roll is a to-hit roll: its label contains "attack", or its
		// expression starts with 1d20 once spaces are removed ("1d20 + 5" becomes "1d20+5"). Only
		// then is the total passed back to the tracker through attackRolled.
		boolean firstIsAttack = ctxs.get(0).toLowerCase(java.util.Locale.ROOT).contains("attack")
				|| exprs.get(0).replace(" ", "").startsWith("1d20");
		RollService.roll(player, sheet, exprs, ctxs, firstIsAttack
				? total -> attackRolled.rolled(name, total) : null);
	}

	@Override
	@Nullable
	public JsonArray companions(ServerPlayer player) {
		JsonObject s = sheet(player);
		if (s == null) return null;
		// A missing or non-array companions field gives a new empty array, which is not stored on
		// the sheet.
		return s.has("companions") && s.get("companions").isJsonArray()
				? s.getAsJsonArray("companions") : new JsonArray();
	}

	@Override
	public boolean setCompanions(ServerPlayer player, JsonArray companions) {
		JsonObject s = SheetOps.sheet(player);
		s.add("companions", companions);
		SheetOps.commit(player, s);
		return true;
	}

	@Override
	public boolean roll(ServerPlayer player, String who, List<String> expressions, List<String> contexts,
			@Nullable java.util.function.IntConsumer onTotal) {
		JsonObject sheet = sheet(player);
		// Without a sheet the roll still goes ahead, using an empty JsonObject in place of the
		// sheet.
		RollService.roll(player, sheet == null ? new JsonObject() : sheet, expressions, contexts, onTotal, who);
		return true;
	}
}
