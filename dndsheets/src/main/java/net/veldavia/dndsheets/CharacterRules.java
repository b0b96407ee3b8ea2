/*
 * Reads class levels from a sheet's class text and maps them to resource counts per class.
 * classLevelOf supplies the level to the level tables, while Bardic Inspiration is read from the
 * sheet's Charisma.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.veldavia.dndsheets.client.gui.SheetMath;

/** What a class level grants, read from the sheet's {@code characterClass} ("Fighter 5", "Wizard 3 / Cleric 2"). */
public final class CharacterRules {
    /** One class of the class text: its name, then an optional level. */
    private static final Pattern CLASS_PART = Pattern.compile("(.*?)\\s*(\\d+)?\\s*$");

    private CharacterRules() {}

    /**
     * The level in the class named {@code englishName} or {@code spanishName} (either may start the
     * part, so "Wizard (Evocation) 3" counts); 0 when the sheet has no such class. A single class
     * without a number has the sheet's level.
     */
    public static int classLevelOf(JsonObject sheet, String englishName, String spanishName) {
        if (!sheet.has("characterClass")) return 0;
        // The text is lowercased before matching, so both names are found only when passed in
        // lowercase. A slash or a comma separates classes.
        String[] parts = sheet.get("characterClass").getAsString().toLowerCase(Locale.ROOT).split("[/,]");
        for (String part : parts) {
            // The lazy name group leaves trailing digits to the level group: "wizard (evocation)
            // 3" gives the name "wizard (evocation)" and level 3.
            Matcher m = CLASS_PART.matcher(part.trim());
            if (!m.matches()) continue;
            String name = m.group(1).trim();
            // A part with no name, such as a bare number, is skipped. The first matching part
            // wins, so a class listed twice gives its first level.
            if (name.isEmpty() || !(name.startsWith(englishName) || name.startsWith(spanishName))) continue;
            if (m.group(2) != null) return Integer.parseInt(m.group(2));
            // A class with no number that stands alone takes the sheet's level field, at least 1;
            // among several classes it counts as level 1.
            return parts.length == 1 ? Math.max(1, SheetOps.intField(sheet, "level", 1)) : 1;
        }
        return 0;
    }

    /** Rages per long rest; Integer.MAX_VALUE (unlimited) at level 20. */
    public static int rageUsesFor(int level) {
        if (level >= 20) return Integer.MAX_VALUE;
        if (level >= 17) return 6;
        if (level >= 12) return 5;
        if (level >= 6) return 4;
        if (level >= 3) return 3;
        // Levels 1 and 2 give 2 rages; 0 or below gives none.
        return level >= 1 ? 2 : 0;
    }

    /** Ki points: one per monk level from level 2. */
    public static int kiPointsFor(int level) {
        return level >= 2 ? level : 0;
    }

    /** Sorcery points: one per sorcerer level from level 2. */
    public static int sorceryPointsFor(int level) {
        return level >= 2 ? level : 0;
    }

    /** Bardic Inspiration uses: the Charisma modifier, at least one. */
    public static int bardicInspirationUsesFor(JsonObject sheet) {
        // Any modifier below 1 still gives one use.
        return Math.max(1, SheetMath.modOf(SheetMath.score(sheet, "charisma")));
    }
}
