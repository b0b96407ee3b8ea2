/*
 * Reads which damage types a sheet currently has temporary affinities for, normalizing each key so
 * it compares with other normalized types.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumables' lasting effects on a sheet. A temporary resistance is kept under
 * {@code temporaryAffinities} as {@code {<damage type>: <kind>}} while it lasts.
 */
public final class ConsumableManager {
    private ConsumableManager() {}

    /** The normalized damage types of the sheet's active temporary resistances; empty when none. */
    public static Iterable<String> activeTemporaryTypes(JsonObject sheet) {
        List<String> types = new ArrayList<>();
        if (!sheet.has("temporaryAffinities") || !sheet.get("temporaryAffinities").isJsonObject()) {
            return types;
        }
        // Every key counts whatever its kind, and keys that normalize alike appear twice: "Fire"
        // and "fire damage" both give "fire".
        for (String type : sheet.getAsJsonObject("temporaryAffinities").keySet()) types.add(DamageTypes.normalize(type));
        return types;
    }
}
