/*
 * Computes passive Perception from a sheet's JSON: 10 plus the bonus SheetMath gives for the
 * Perception expression at the sheet's level.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.veldavia.dndsheets.client.gui.SheetMath;

/** Scores that are not rolled: 10 plus the bonus of the skill's roll. */
public final class PassiveScores {
    /** Perception's place in the sheet's {@code skills}. */
    private static final int PERCEPTION = 12;

    private PassiveScores() {}

    /** 10 + the Perception bonus of the sheet ({@code skills[12]}, or Wisdom alone when it is missing). */
    public static int passivePerception(JsonObject sheet) {
        // This fallback is used when skills is absent, is not an array, or has no index 12.
        String expression = "$wis";
        if (sheet.has("skills") && sheet.get("skills").isJsonArray()) {
            JsonArray skills = sheet.getAsJsonArray("skills");
            if (skills.size() > PERCEPTION) expression = skills.get(PERCEPTION).getAsString();
        }
        return 10 + SheetMath.bonusOf(sheet, SheetOps.intField(sheet, "level", 1), expression);
    }
}
