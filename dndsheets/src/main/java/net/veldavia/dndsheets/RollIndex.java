/*
 * Addresses one roll inside a character-sheet JSON object, reads or writes its expression strings,
 * and holds the fixed skill order with each skill's ability. A RollIndex is built from a category
 * (an enum or its ordinal), an entry index and a sub-index. entry() takes the sheet array named by
 * the category's key and returns the element at index. find() then branches: attacks read the
 * group under rolls[subIndex], spells read attackRoll or damageRoll, and the other categories read
 * the element itself as a string. The two saveInSheet overloads pad arrays so the target position
 * exists before writing. SKILLS and SKILL_ABILITY must stay aligned by position.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * One roll on the sheet: a category (its sheet array), the entry's index, and for attacks and
 * spells which of its rolls (attacks: group 0 damage, 1 to-hit; spells: 0 attackRoll, 1
 * damageRoll).
 */
public class RollIndex {
    /**
     * Ordinal order is the integer form that fromInt decodes, so reordering the constants changes
     * which array an int category points to.
     */
    public enum Category {
        /** The six ability checks, then initiative at index 6. */
        CHECKS("checks", false),
        SAVES("saves", false),
        SKILLS("skills", false),
        /** {@code attacks[i].rolls[group]}: two {context, expression} pairs. */
        ATTACKS("attacks", true),
        SPELLS("spells", false);

        /**
         * The JSON member name of this category's array in the sheet.
         */
        private final String key;
        private final boolean advanced;

        Category(String key, boolean advanced) {
            this.key = key;
            this.advanced = advanced;
        }

        /**
         * An int outside 0 to 4 throws ArrayIndexOutOfBoundsException; 3 gives ATTACKS.
         */
        public static Category fromInt(int category) {
            return values()[category];
        }

        /** Whether its rolls are groups of {context, expression} pairs. */
        public boolean isAdvanced() {
            return advanced;
        }

        /** The sheet array holding this category. */
        @Override
        public String toString() {
            return key;
        }
    }

    /** The skills in sheet order, as single words. */
    private static final String[] SKILLS = {"athletics", "acrobatics", "sleightofhand", "stealth", "arcana", "history",
            "investigation", "nature", "religion", "animalhandling", "insight", "medicine", "perception", "survival",
            "deception", "intimidation", "performance", "persuasion"};
    /**
     * Aligned with SKILLS by position: entry i is the ability of SKILLS[i], so 1 (acrobatics) is
     * dex. Both arrays hold 18 items, and validateSheet relies on that count when it fills in
     * missing skills.
     */
    private static final String[] SKILL_ABILITY = {"str", "dex", "dex", "dex", "int", "int", "int", "int", "int",
            "wis", "wis", "wis", "wis", "wis", "cha", "cha", "cha", "cha"};

    private final Category category;
    private final int index;
    /**
     * Read only for attacks (the group inside rolls) and spells (0 means attackRoll, any other
     * value damageRoll); the other categories ignore it.
     */
    private final int subIndex;

    public RollIndex(Category category, int index, int subIndex) {
        this.category = category;
        this.index = index;
        this.subIndex = subIndex;
    }

    public RollIndex(int category, int index, int subIndex) {
        this(Category.fromInt(category), index, subIndex);
    }

    /**
     * Plain rolls have no group, so the sub-index is filled in as 0.
     */
    public RollIndex(int category, int index) {
        this(category, index, 0);
    }

    /**
     * There is no bounds check: a missing category array or an index past its end throws instead
     * of returning a default.
     */
    private JsonElement entry(JsonObject sheet) {
        return sheet.getAsJsonArray(category.toString()).get(index);
    }

    /** The expressions of this roll (attacks: both of the group's); throws when the sheet has no such roll. */
    public List<String> findExpressionsInSheet(JsonObject sheet) {
        return find(sheet, "expression");
    }

    /** The contexts stored with this roll (attacks alone store them; others give none). */
    public List<String> findContextsInSheet(JsonObject sheet) {
        return category == Category.ATTACKS ? find(sheet, "context") : List.of();
    }

    private List<String> find(JsonObject sheet, String key) {
        List<String> out = new ArrayList<>();
        if (category == Category.ATTACKS) {
            // Gives one string per element of the group, in stored order, so a group of two pairs
            // gives two strings.
            for (JsonElement roll : group(sheet)) out.add(roll.getAsJsonObject().get(key).getAsString());
        } else if (category == Category.SPELLS) {
            JsonObject spell = entry(sheet).getAsJsonObject();
            String field = subIndex == 0 ? "attackRoll" : "damageRoll";
            // A spell without that field still yields one element, an empty string, so the list is
            // never empty for spells.
            out.add(spell.has(field) ? spell.get(field).getAsString() : "");
        } else {
            // Checks, saves and skills store bare expression strings, not objects.
            out.add(entry(sheet).getAsString());
        }
        return out;
    }

    private JsonArray group(JsonObject sheet) {
        // rolls[subIndex] must itself be an array of {context, expression} objects.
        return entry(sheet).getAsJsonObject().getAsJsonArray("rolls").get(subIndex).getAsJsonArray();
    }

    /** Writes a plain roll's expression. */
    public void saveInSheet(JsonObject sheet, String expression) {
        JsonArray array = sheet.getAsJsonArray(category.toString());
        while (array.size() <= index) array.add("");
        array.set(index, new JsonPrimitive(expression));
    }

    /** Writes an attack's roll group: each entry is (context, expression). */
    public void saveInSheet(JsonObject sheet, List<AbstractMap.SimpleEntry<String, String>> info) {
        // Unlike the plain overload, the attack entry itself must already exist; only its rolls
        // array is padded.
        JsonArray rolls = entry(sheet).getAsJsonObject().getAsJsonArray("rolls");
        JsonArray group = new JsonArray();
        for (AbstractMap.SimpleEntry<String, String> e : info) {
            JsonObject roll = new JsonObject();
            roll.addProperty("context", e.getKey());
            roll.addProperty("expression", e.getValue());
            group.add(roll);
        }
        while (rolls.size() <= subIndex) rolls.add(new JsonArray());
        // The whole group is replaced, so any pair not in info is dropped.
        rolls.set(subIndex, group);
    }

    /** Whether a formula adds the proficiency bonus. */
    public static boolean isProficient(String expression) {
        // A plain substring test; a null expression counts as not proficient.
        return expression != null && expression.contains("$prof");
    }

    public static boolean isSkillProficient(JsonObject sheet, int skill) {
        // Any failure here, whether a missing skills array, an index out of range or a non-string
        // element, is reported as not proficient.
        try {
            return isProficient(sheet.getAsJsonArray("skills").get(skill).getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String skillKey(int skill) {
        return SKILLS[skill];
    }

    /** The skill's index, or -1 for a key that names no skill. */
    public static int skillIndex(String key) {
        // A linear, case-sensitive lookup, so "Stealth" gives -1.
        return List.of(SKILLS).indexOf(key);
    }

    public static String skillLangKey(int skill) {
        // The language key reuses the same single-word key as the sheet, so both arrays and this
        // prefix must agree.
        return "gui.dndsheets.character_sheet.label_skill_" + SKILLS[skill];
    }

    /** The skill's ability, "str" to "cha". */
    public static String skillAbility(int skill) {
        return SKILL_ABILITY[skill];
    }
}
