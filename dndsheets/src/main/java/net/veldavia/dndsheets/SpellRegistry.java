/*
 * Turns spell entries from SrdSpells into Spell records and answers questions about a sheet's
 * spells and about staff items. get scans every entry on each call, matching by idOf, and builds a
 * new Spell through of, which derives mode, concentration, self-targeting and casting ability from
 * the raw fields. The sheet helpers search the sheet's spells array by id to decide whether a
 * spell is ready or may be cast. The staff helpers read and write the active spell id in the
 * item's tag, and staffCycle steps it through a list the caller supplies.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/**
 * The spells the rules know, by id: every spell of {@link SrdSpells#all()} (the SRD list shipped in
 * the mod's resources, then the admin packs). A spell's id is its {@code id}, else its name in
 * lowercase with underscores ("Fire Bolt" is {@code fire_bolt}); sheet spells carry it as {@code id}.
 *
 * <p>Besides the SRD fields, an entry may say {@code save} (the ability of its saving throw),
 * {@code area} (an area of effect), {@code zone}, {@code summon}, {@code castingAbility}
 * ({@code int}, {@code wis} or {@code cha}) and {@code unaffected} (creature types it cannot affect).
 *
 * <p>A configurable staff is an item with the tag {@code dndsheets_staff:1b}; its active spell is
 * kept in the tag as {@code dndsheets_spell}.
 */
public final class SpellRegistry {
    public static final String STAFF_TAG = "dndsheets_staff";
    private static final String ACTIVE_TAG = "dndsheets_spell";

    private SpellRegistry() {}

    /** A spell's text that is not a rule. */
    public record Info(@Nullable String castingTime, @Nullable String range) {}

    /**
     * A spell as the rules use it. {@code mode} is "attack" (a spell attack roll), "save" (a saving
     * throw of {@code saveAbility}) or "utility"; {@code dice} is its damage roll.
     */
    public record Spell(String name, int level, MagicSchool school, String mode, String dice,
                        String damageType, String saveAbility, String castingAbility, boolean concentration,
                        boolean isZone, boolean isSelfTargeted, boolean isSummon, @Nullable String area,
                        Set<CreatureType> unaffected, Info info) {
        /**
         * An empty set means the spell affects every creature type.
         */
        public boolean affects(CreatureType type) {
            return !unaffected.contains(type);
        }
    }

    /** The spell with this id, or null. */
    @Nullable
    public static Spell get(String id) {
        // The first match wins, so an earlier entry hides a later one with the same id; the record
        // is rebuilt on every lookup.
        for (JsonObject entry : SrdSpells.all()) {
            if (idOf(entry).equals(id)) return of(entry);
        }
        return null;
    }

    /** The id of a library or pack entry. */
    public static String idOf(JsonObject entry) {
        // An explicit id is used exactly as written.
        if (entry.has("id")) return entry.get("id").getAsString();
        String name = entry.has("name") ? entry.get("name").getAsString() : "";
        // Runs of anything but a to z and 0 to 9 become one underscore, and a leading or trailing
        // one is dropped: " Mage's Armor! " gives mage_s_armor, and an entry with no name gives an
        // empty id.
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    private static Spell of(JsonObject e) {
        String range = text(e, "range");
        Set<CreatureType> unaffected = new HashSet<>();
        if (e.has("unaffected")) {
            for (JsonElement t : e.getAsJsonArray("unaffected")) {
                // Names are uppercased to the enum constant name; valueOf throws
                // IllegalArgumentException for a name that matches no constant.
                unaffected.add(CreatureType.valueOf(t.getAsString().toUpperCase(Locale.ROOT)));
            }
        }
        // A non-blank attackRoll wins over save, so an entry with both is an attack spell, and an
        // entry with neither is utility.
        String mode = !text(e, "attackRoll").isBlank() ? "attack" : e.has("save") ? "save" : "utility";
        // Concentration comes from a duration that starts with "concentration", self-targeting
        // needs a range that starts with "self" and no area, and a missing level reads as 0.
        return new Spell(text(e, "name"), e.has("level") ? e.get("level").getAsInt() : 0,
                MagicSchool.parse(text(e, "school")), mode, text(e, "damageRoll"), text(e, "damageType"),
                text(e, "save"), castingAbility(e), text(e, "duration").toLowerCase(Locale.ROOT).startsWith("concentration"),
                flag(e, "zone"), range.toLowerCase(Locale.ROOT).startsWith("self") && !e.has("area"), flag(e, "summon"),
                e.has("area") ? text(e, "area") : null, unaffected,
                new Info(e.has("castingTime") ? text(e, "castingTime") : null, e.has("range") ? range : null));
    }

    /** The entry's casting ability, else that of its first class (Intelligence when it names none). */
    private static String castingAbility(JsonObject e) {
        if (e.has("castingAbility")) return text(e, "castingAbility").toLowerCase(Locale.ROOT);
        // Only the first listed class counts, so classes [Wizard, Cleric] give int.
        String first = SrdSpells.classesOf(e).isEmpty() ? "" : SrdSpells.classesOf(e).get(0).toLowerCase(Locale.ROOT);
        return switch (first) {
            case "cleric", "druid", "ranger" -> "wis";
            case "bard", "paladin", "sorcerer", "warlock" -> "cha";
            default -> "int";
        };
    }

    private static String text(JsonObject e, String key) {
        // A JSON null counts as missing and becomes "".
        return e.has(key) && !e.get(key).isJsonNull() ? e.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject e, String key) {
        // A missing flag reads as false.
        return e.has(key) && e.get(key).getAsBoolean();
    }

    /** The sheet spell with this id, or null. */
    @Nullable
    private static JsonObject sheetSpell(JsonObject sheet, String id) {
        // Elements that are not objects, or that have no id, are skipped.
        for (JsonElement el : sheet.getAsJsonArray("spells")) {
            if (el.isJsonObject() && el.getAsJsonObject().has("id")
                    && el.getAsJsonObject().get("id").getAsString().equals(id)) return el.getAsJsonObject();
        }
        return null;
    }

    /** Whether the sheet has this spell ready: a cantrip, or a spell not marked {@code prepared: false}. */
    public static boolean isPrepared(JsonObject sheet, String id) {
        JsonObject entry = sheetSpell(sheet, id);
        if (entry == null) return false;
        // No level, or level 0, counts as a cantrip, and a cantrip is always ready.
        boolean cantrip = !entry.has("level") || entry.get("level").getAsInt() == 0;
        // Only an explicit prepared: false makes a levelled spell unready.
        return cantrip || !entry.has("prepared") || entry.get("prepared").getAsBoolean();
    }

    /**
     * Whether the sheet may cast this spell of its own: prepared, or known by a caster that does not
     * prepare spells (only clerics, druids, paladins and wizards prepare).
     */
    public static boolean preparationAllows(JsonObject sheet, String id) {
        if (isPrepared(sheet, id)) return true;
        // Each preparing class is checked under two names.
        boolean prepares = CharacterRules.classLevelOf(sheet, "cleric", "clérigo") > 0
                || CharacterRules.classLevelOf(sheet, "druid", "druida") > 0
                || CharacterRules.classLevelOf(sheet, "paladin", "paladín") > 0
                || CharacterRules.classLevelOf(sheet, "wizard", "mago") > 0;
        // A character of a preparing class who knows the spell but has not prepared it is refused;
        // any other character may cast any spell on their sheet.
        return !prepares && sheetSpell(sheet, id) != null;
    }

    /** Whether the stack is a configurable staff. */
    public static boolean isConfigurableStaff(ItemStack stack) {
        // An empty stack, or one with no tag, is never a staff.
        return !stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128471_(STAFF_TAG);
    }

    /** The staff's active spell id, or null (also for any other item). */
    @Nullable
    public static String quickSpellIdOf(ItemStack stack) {
        if (!isConfigurableStaff(stack) || !stack.m_41783_().m_128441_(ACTIVE_TAG)) return null;
        return stack.m_41783_().m_128461_(ACTIVE_TAG);
    }

    /** Makes {@code spellId} the staff's active spell. */
    public static void staffActivate(ItemStack stack, String spellId) {
        // Unlike the readers, this does not check isConfigurableStaff first.
        stack.m_41784_().m_128359_(ACTIVE_TAG, spellId);
    }

    /**
     * Steps the staff's active spell through {@code prepared} by {@code dir} (wrapping round) and
     * returns the new one; an active spell not in the list starts from the first (or the last going
     * back). Null when the list is empty.
     */
    @Nullable
    public static String staffCycle(ItemStack stack, List<String> prepared, int dir) {
        if (prepared.isEmpty()) return null;
        // indexOf(null) is -1, so a staff with no active spell also starts over.
        int at = prepared.indexOf(quickSpellIdOf(stack));
        // floorMod keeps the index in range both ways: at 0 of 3 with dir -1 gives 2. With no
        // active spell, dir 1 (or 0) gives 0 and dir -1 gives the last.
        int next = at < 0 ? (dir >= 0 ? 0 : prepared.size() - 1) : Math.floorMod(at + dir, prepared.size());
        staffActivate(stack, prepared.get(next));
        return prepared.get(next);
    }
}
