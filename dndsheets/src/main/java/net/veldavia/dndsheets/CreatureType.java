/*
 * Enumerates the 5e creature types, each with a lowercase label for chat.
 */
package net.veldavia.dndsheets;

import java.util.Locale;

/** The 5e creature types. */
public enum CreatureType {
    ABERRATION, BEAST, CELESTIAL, CONSTRUCT, DRAGON, ELEMENTAL, FEY, FIEND, GIANT, HUMANOID,
    MONSTROSITY, OOZE, PLANT, UNDEAD;

    /** The lowercase name shown in chat ("beast"). */
    public String label() {
        return name().toLowerCase(Locale.ROOT);
    }
}
