/*
 * Checks and consumes spell slots by level, reading the counts leniently so that a missing or
 * malformed value counts as 0.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

/**
 * Spell slots as the sheet keeps them: {@code spellSlots[level - 1] = {total, used}}, which a long
 * rest resets ({@link SheetOps#longRest}).
 */
public final class SpellSlots {
    private SpellSlots() {}

    /** Whether a slot of {@code level} is free; cantrips (level 0) need none. */
    public static boolean hasSlotFor(JsonObject sheet, int level) {
        if (level <= 0) return true;
        JsonObject slot = slot(sheet, level);
        // Total 3 and used 3 give false, and used above total also gives false.
        return slot != null && number(slot, "total") - number(slot, "used") > 0;
    }

    /** Uses one slot of {@code level}, which the caller found free. */
    static void spend(JsonObject sheet, int level) {
        JsonObject slot = slot(sheet, level);
        // Only used is raised and total is never touched; a long rest is what brings used back
        // down.
        slot.addProperty("used", number(slot, "used") + 1);
    }

    @Nullable
    private static JsonObject slot(JsonObject sheet, int level) {
        if (!sheet.has("spellSlots") || !sheet.get("spellSlots").isJsonArray()) return null;
        JsonArray slots = sheet.getAsJsonArray("spellSlots");
        // Level 1 maps to index 0. A level past the end of the array, or a slot that is not an
        // object, gives null.
        return level <= slots.size() && slots.get(level - 1).isJsonObject() ? slots.get(level - 1).getAsJsonObject() : null;
    }

    private static int number(JsonObject slot, String key) {
        try {
            // A missing or non-numeric count reads as 0.
            return slot.has(key) ? slot.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
