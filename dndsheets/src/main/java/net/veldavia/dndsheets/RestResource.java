/*
 * Reads rest-restored resources from a sheet's JSON, treating absent or unreadable values as
 * unspent.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

/** A resource that rests restore: how much of it is spent is kept on the sheet. */
public final class RestResource {
    private RestResource() {}

    /** {@code max} less the count stored under {@code spentKey}, kept within 0..max. */
    public static int usesLeft(JsonObject sheet, String spentKey, int max) {
        int spent = 0;
        try {
            if (sheet.has(spentKey)) spent = sheet.get(spentKey).getAsInt();
        } catch (RuntimeException ignored) {
            // An unreadable count counts as nothing spent.
        }
        // The result is clamped both ways: with max 3, spent 5 gives 0 and spent -2 gives 3 rather
        // than 5.
        return Math.max(0, Math.min(max, max - spent));
    }

    /** Whether the once-per-rest feature flagged by {@code flagKey} is used up. */
    public static boolean isSpent(JsonObject sheet, String flagKey) {
        try {
            // A value that cannot be read as a boolean throws and counts as not spent.
            return sheet.has(flagKey) && sheet.get(flagKey).getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
