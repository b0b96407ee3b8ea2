package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ability, proficiency and bonus math used by the character screens for display.
 */
public final class SheetMath {
    private static final String[] ABILITY_KEYS = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
    private static final String[] ABBR = {"str", "dex", "con", "int", "wis", "cha"};
    /**
     * Each + or - starts a new term; the sign is group 1 and the term body is group 2.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?)([^+-]+)");

    private SheetMath() {
    }

    public static int modOf(int score) {
        // floorDiv rounds down for odd scores below 10: 9 gives -1, 15 gives +2.
        return Math.floorDiv(score - 10, 2);
    }

    public static String signed(int value) {
        // Zero is shown as "+0".
        return value >= 0 ? "+" + value : Integer.toString(value);
    }

    /** The ability score stored under {@code key}, defaulting to 10. */
    public static int score(JsonObject sheet, String key) {
        // A null sheet, missing key or unparsable value all read as 10, a modifier of 0.
        if (sheet == null || !sheet.has(key)) return 10;
        try {
            return Integer.parseInt(sheet.get(key).getAsString().trim());
        } catch (RuntimeException e) {
            return 10;
        }
    }

    public static int proficiency(int level) {
        // Levels below 1 count as 1: levels 1-4 give 2, 5 gives 3, 17 gives 6.
        return 2 + (Math.max(1, level) - 1) / 4;
    }

    /**
     * Evaluates a bonus expression with {@code $ability}, {@code $prof}
     * and {@code $hprof} terms. Dice terms such as
     * {@code 1d4} are not rolled here; they evaluate to zero for display.
     */
    public static int bonusOf(JsonObject sheet, int level, String expression) {
        if (expression == null) return 0;
        // Spaces are removed so "1 + $prof" splits cleanly into terms.
        String text = expression.toLowerCase(Locale.ROOT).replace(" ", "");
        int proficiency = proficiency(level);
        int total = 0;
        Matcher parts = TERM.matcher(text);
        while (parts.find()) {
            int sign = "-".equals(parts.group(1)) ? -1 : 1;
            String term = parts.group(2);
            int value;
            if (term.matches("\\d*d\\d+")) {
                value = 0;
            } else if (term.startsWith("$hprof")) {
                // Rounds down: proficiency 3 gives 1.
                value = proficiency / 2;
            } else if (term.startsWith("$prof")) {
                value = proficiency;
            } else if (term.startsWith("$")) {
                value = 0;
                for (int i = 0; i < ABBR.length; i++) {
                    // Matches by prefix, so "$str" and "$strength" both work; unknown $ terms add
                    // 0.
                    if (term.startsWith("$" + ABBR[i])) value = modOf(score(sheet, ABILITY_KEYS[i]));
                }
            } else {
                try {
                    // "$dex+$prof-1" with dexterity 14 at level 5 gives 2 + 3 - 1 = 4.
                    value = Integer.parseInt(term);
                } catch (NumberFormatException ignored) {
                    value = 0;
                }
            }
            total += sign * value;
        }
        return total;
    }
}
