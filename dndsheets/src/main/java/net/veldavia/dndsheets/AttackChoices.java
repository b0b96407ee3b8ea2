package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The attack and spell entries of a sheet that can be chosen. Labels disambiguate duplicate attack and spell names.
 */
public final class AttackChoices {

	private AttackChoices() {
	}

	public record Choice(String label, String list, int index) {
	}

	/** All attacks, and all spells with an attack roll, of {@code sheet}. */
	public static List<Choice> of(@Nullable JsonObject sheet) {
		List<Choice> out = new ArrayList<>();
		Map<String, Integer> seen = new HashMap<>();
		// Attacks come before spells, so duplicate numbering runs across both lists in that order.
		for (String list : new String[]{"attacks", "spells"}) {
			JsonArray arr = sheet != null && sheet.has(list) ? sheet.getAsJsonArray(list) : new JsonArray();
			for (int i = 0; i < arr.size(); i++) {
				// Throws if an element is not a JSON object.
				JsonObject o = arr.get(i).getAsJsonObject();
				// Every attack qualifies; a spell qualifies only with a non-blank attackRoll.
				boolean usable = list.equals("attacks") ? true : o.has("attackRoll") && !o.get("attackRoll").getAsString().isBlank();
				if (!usable || !o.has("name") || o.get("name").getAsString().isBlank()) {
					continue;
				}
				String name = o.get("name").getAsString().trim();
				// Names are trimmed before counting, so three entries named "Bite", " Bite" and
				// "Bite" become "Bite", "Bite (2)" and "Bite (3)".
				int n = seen.merge(name, 1, Integer::sum);
				// i is the position in the sheet's array, including skipped entries, so it indexes
				// that array directly.
				out.add(new Choice(n == 1 ? name : name + " (" + n + ")", list, i));
			}
		}
		return out;
	}

	/** Resolves a label back to its entry, or null if no entry has it. */
	@Nullable
	public static Choice find(@Nullable JsonObject sheet, String label) {
		// Rebuilds the list on every call, so a label resolves against the sheet as it is now.
		for (Choice c : of(sheet)) {
			if (c.label.equals(label)) {
				return c;
			}
		}
		return null;
	}
}
