/*
 * Parses a school name into one of the eight schools, matching case-insensitively against KEYS.
 * Whatever matches none of them becomes UNKNOWN.
 */
package net.veldavia.dndsheets;

import java.util.Locale;

/** The eight schools of magic, and UNKNOWN for a school that is missing or not recognised. */
public enum MagicSchool {
    ABJURATION, CONJURATION, DIVINATION, ENCHANTMENT, EVOCATION, ILLUSION, NECROMANCY, TRANSMUTATION, UNKNOWN;

    /** The icon key of each school, in the order of the constants (UNKNOWN has none). */
    public static final String[] KEYS = {"abjuration", "conjuration", "divination", "enchantment",
            "evocation", "illusion", "necromancy", "transmutation"};

    /** The school named by {@code name} in any case ("Evocation", "evocation"); UNKNOWN otherwise. */
    public static MagicSchool parse(String name) {
        // The name must not be null. For example, "  Evocation " trims and lowercases to
        // "evocation", which is index 4 in KEYS and so gives EVOCATION.
        String key = name.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < KEYS.length; i++) {
            // Relies on KEYS listing the schools in the same order as the constants, so that
            // KEYS[i] and values()[i] are the same school.
            if (KEYS[i].equals(key)) return values()[i];
        }
        return UNKNOWN;
    }
}
