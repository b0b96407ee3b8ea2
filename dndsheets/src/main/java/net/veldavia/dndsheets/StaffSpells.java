package net.veldavia.dndsheets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Staff-only reads of a sheet: the caster's PREPARED spells.
 */
public final class StaffSpells {

    private StaffSpells() {}

    /**
     * The prepared spell entries of the sheet's {@code spells} array (entries with an {@code id}),
     * ORDERED BY LEVEL then name; entries without a name sort last within their level. Missing or
     * malformed data gives an empty list.
     */
    public static List<JsonObject> entries(final JsonObject sheet) {
        final List<JsonObject> out = new ArrayList<>();
        // Returns a fresh list in every case, including when the result is empty.
        if (sheet == null || !sheet.has("spells") || !sheet.get("spells").isJsonArray()) return out;
        for (final JsonElement el : sheet.getAsJsonArray("spells")) {
            // Entries that are not objects, or that have no id, are skipped without an error.
            if (!el.isJsonObject() || !el.getAsJsonObject().has("id")) continue;
            final JsonObject entry = el.getAsJsonObject();
            if (SpellRegistry.isPrepared(sheet, entry.get("id").getAsString())) out.add(entry);
        }
        // List.sort is stable, so entries with the same level and name keep their sheet order.
        out.sort(Comparator.comparingInt(StaffSpells::level)
                .thenComparing(e -> e.has("name") ? e.get("name").getAsString() : "~"));
        return out;
    }

    /** The ids of {@link #entries}, in the same order. */
    public static List<String> of(final JsonObject sheet) {
        final List<String> ids = new ArrayList<>();
        // Every entry here already has an id, because entries filtered out those without one.
        for (final JsonObject entry : entries(sheet)) ids.add(entry.get("id").getAsString());
        return ids;
    }

    /** The level an entry sorts by (0 when absent/cantrip). */
    public static int level(final JsonObject entry) {
        // A missing level counts as 0, so it sorts alongside the cantrips.
        return entry.has("level") ? entry.get("level").getAsInt() : 0;
    }
}
