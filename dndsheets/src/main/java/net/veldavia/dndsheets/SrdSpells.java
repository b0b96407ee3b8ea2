package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The SRD 5.1 spell library, plus admin spell packs. */
public class SrdSpells {
    /** Credit line that goes with the SRD spell data. */
    public static final String ATTRIBUTION = "Spells from the System Reference Document 5.1 by Wizards of the Coast LLC, licensed under CC BY 4.0.";
    private static List<JsonObject> spells = null;
    /**
     * Replaced wholesale by an immutable copy, so readers see either the old list or the new one.
     */
    private static List<JsonObject> custom = List.of();

    /** Custom pack spells first, then SRD spells not already represented by name. */
    public static List<JsonObject> all() {
        // Pack spells hide SRD spells of the same name, ignoring case: a pack "Fireball" replaces
        // the SRD "fireball". Duplicates within the packs are all kept.
        if (custom.isEmpty()) return srd();

        List<JsonObject> out = new ArrayList<>(custom);
        Set<String> names = new HashSet<>();
        custom.forEach(spell -> names.add(spell.get("name").getAsString().toLowerCase(Locale.ROOT)));
        for (JsonObject s : srd())
            if (!names.contains(s.get("name").getAsString().toLowerCase(Locale.ROOT))) out.add(s);
        return out;
    }

    /** The current pack spells; empty if there are none. */
    public static List<JsonObject> custom() {
        return custom;
    }

    /** Replaces the pack spells, keeping only entries that have a name and a level. */
    public static void setCustom(List<JsonObject> packSpells) {
        List<JsonObject> valid = new ArrayList<>();
        for (JsonObject s : packSpells)
            if (s.has("name") && s.has("level")) valid.add(s);

        custom = List.copyOf(valid);
    }

    /**
     * Loaded once. A missing resource or a parse error caches an empty list that is not retried.
     */
    public static synchronized List<JsonObject> srd() {
        if (spells == null) {
            List<JsonObject> loaded = new ArrayList<>();
            try (InputStream in = SrdSpells.class.getResourceAsStream("/assets/dndsheets/srd/spells.json")) {
                if (in != null) {
                    for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray())
                        loaded.add(e.getAsJsonObject());
                }
            } catch (Exception e) {
                DndsheetsMod.LOGGER.error("Couldn't load the SRD spell list", e);
            }
            spells = Collections.unmodifiableList(loaded);
        }
        return spells;
    }

    // Case-insensitive lookup by name; null if no spell matches.
    public static JsonObject find(String name) {
        // Only the query is trimmed. Because all() lists packs first, a pack spell wins over the
        // SRD one.
        String n = name.trim().toLowerCase(Locale.ROOT);

        for (JsonObject s : all())
            if (s.get("name").getAsString().toLowerCase(Locale.ROOT).equals(n)) return s;
        return null;
    }

    /** The spell's classes as written in the data; empty if none are listed. */
    public static List<String> classesOf(JsonObject srdSpell) {
        List<String> out = new ArrayList<>();
        if (srdSpell.has("classes")) srdSpell.getAsJsonArray("classes").forEach(c -> out.add(c.getAsString()));
        return out;
    }

    /** The sheet-shaped copy of a library spell: its text and roll fields plus the level and its rules id, without the class list. */
    public static JsonObject toSheetSpell(JsonObject srd) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"name", "school", "castingTime", "range", "components",
                "duration", "description", "higherLevels",
                "attackRoll", "damageRoll", "damageType"})
            if (srd.has(key)) s.addProperty(key, srd.get(key).getAsString());
        // The library spell must carry a level, even though every other field is optional.
        s.addProperty("level", srd.get("level").getAsInt());
        s.addProperty("id", SpellRegistry.idOf(srd));
        return s;
    }

    /**
     * Fill empty roll fields on sheet spells from the library. Only missing or blank fields are touched, so
     * manual edits survive.
     */
    public static void fillMissingRolls(JsonArray sheetSpells) {
        for (JsonElement e : sheetSpells) {
            JsonObject spell = e.getAsJsonObject();

            JsonObject srd = spell.has("name") ? find(spell.get("name").getAsString()) : null;
            if (srd == null) continue;

            // Only fields the library actually has are filled in.
            for (String key : new String[]{"attackRoll", "damageRoll", "damageType"})
                if ((!spell.has(key) || spell.get(key).getAsString().isBlank()) && srd.has(key))
                    spell.addProperty(key, srd.get(key).getAsString());
        }
    }

    /** Order the sheet's spells by level, in place (stable within a level, so cantrips lead). */
    public static void sortByLevel(JsonArray sheetSpells) {
        List<JsonElement> list = new ArrayList<>();
        sheetSpells.forEach(list::add);
        // List.sort is stable, so the order within a level is kept. A spell without a level sorts
        // with the cantrips at 0.
        list.sort((a, b) -> Integer.compare(level(a), level(b)));
        while (sheetSpells.size() > 0) sheetSpells.remove(0);
        list.forEach(sheetSpells::add);
    }

    private static int level(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return o.has("level") ? o.get("level").getAsInt() : 0;
    }
}
