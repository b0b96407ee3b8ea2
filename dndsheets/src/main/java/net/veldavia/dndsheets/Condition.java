/*
 * Lists the 5e conditions and converts them to and from lowercase labels. fromLabel accepts any
 * case and surrounding spaces, and preventsActions marks the conditions that stop a creature from
 * acting.
 */
package net.veldavia.dndsheets;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The 5e conditions. A label is the lowercase name ("paralyzed"), the form sheets, timed effects
 * and icon paths use.
 */
public enum Condition {
    BLINDED, CHARMED, DEAFENED, FRIGHTENED, GRAPPLED, INCAPACITATED, INVISIBLE, PARALYZED,
    PETRIFIED, POISONED, PRONE, RESTRAINED, STUNNED, UNCONSCIOUS;

    public String label() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether a creature with this condition can take no actions (it is incapacitated). */
    public boolean preventsActions() {
        return switch (this) {
            // Paralyzed, petrified, stunned and unconscious each include incapacitated in 5e, so
            // they count as well.
            case INCAPACITATED, PARALYZED, PETRIFIED, STUNNED, UNCONSCIOUS -> true;
            default -> false;
        };
    }

    /** The condition named by {@code label} in any letter case; null for anything else. */
    @Nullable
    public static Condition fromLabel(String label) {
        // For example, " Prone " becomes PRONE and matches; an unknown label gives null.
        String key = label.trim().toUpperCase(Locale.ROOT);
        for (Condition c : values()) {
            if (c.name().equals(key)) return c;
        }
        return null;
    }
}
