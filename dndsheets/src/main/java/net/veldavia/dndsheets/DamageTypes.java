/*
 * Turns free-form damage type text into one key for comparisons and lang keys.
 */
package net.veldavia.dndsheets;

import java.util.Locale;

/** Damage types as one canonical key ("fire", "bludgeoning"), as the lang keys {@code damage_<type>} use. */
public final class DamageTypes {
    private DamageTypes() {}

    /** " Fire ", "fire damage" and "FIRE" all give "fire". */
    public static String normalize(String type) {
        String key = type.trim().toLowerCase(Locale.ROOT);
        if (key.endsWith(" damage")) key = key.substring(0, key.length() - " damage".length()).trim();
        // Inner spaces become underscores: "Force Damage" gives "force", and "magic piercing"
        // gives "magic_piercing".
        return key.replace(' ', '_');
    }
}
