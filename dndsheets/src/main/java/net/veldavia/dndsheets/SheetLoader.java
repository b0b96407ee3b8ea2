/*
 * Stores and loads character sheets as Gson JsonObjects. The server keeps them in a map keyed by
 * player UUID or character id and mirrors each to a pretty-printed JSON file; the client keeps a
 * single sheet. onServerStarting must run first, because it empties the cache and sets the folder.
 * Until then folder is null and the server store works only in memory, with nothing read from or
 * written to disk. Reads check the cache first and fill it from disk on a miss, while saveServer
 * updates the cache before it tries the disk. blankSheet and validateSheet build or repair the
 * default roll layout that RollIndex addresses.
 */
package net.veldavia.dndsheets;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The character sheets, as JSON. The server keeps one per player UUID (and per NPC character id)
 * in {@code dndsheets/sheets/} of the world folder; the client keeps its player's copy.
 * Both hand out the live objects, which callers edit in place before saving or sending them.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class SheetLoader {
    /**
     * Ordered str to cha; validateSheet picks its default expressions from this array by position.
     */
    private static final String[] ABILITY_VARS = {"$str", "$dex", "$con", "$int", "$wis", "$cha"};

    /**
     * A shared, mutable cache whose values are the same objects callers edit, so an edit is
     * visible here before saveServer writes it.
     */
    private static final Map<String, JsonObject> SERVER = new HashMap<>();
    private static Path folder;
    private static JsonObject client;

    private SheetLoader() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clearing the cache keeps sheets from an earlier server start from being served after a
        // new one.
        SERVER.clear();
        folder = event.getServer().m_129843_(LevelResource.f_78182_).resolve("dndsheets").resolve("sheets");
    }

    /** A joining player is sent their sheet (a new one the first time), for the client's character library. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) SheetOps.commit(player, SheetOps.sheet(player));
    }

    /** The server's sheet under this player UUID or character id, read from the world on first use; null if none. */
    @Nullable
    public static JsonObject getServerSheet(String id) {
        JsonObject sheet = SERVER.get(id);
        // A cached sheet wins over the file. With no folder set, an id that is not cached simply
        // returns null.
        if (sheet != null || folder == null) return sheet;
        Path file = file(id);
        // A missing file gives null, not a blank sheet.
        if (!Files.exists(file)) return null;
        try {
            sheet = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            DndsheetsMod.LOGGER.error("Couldn't read sheet {}", file, e);
            return null;
        }
        SERVER.put(id, sheet);
        return sheet;
    }

    /** An NPC's sheet, stored under its character id. */
    @Nullable
    public static JsonObject getCharacterSheet(String characterId) {
        return getServerSheet(characterId);
    }

    /** Stores a new blank sheet, "New Sheet", for this player. */
    public static void makeNew(String playerName, String playerUuid) {
        JsonObject sheet = blankSheet("New Sheet");
        // The owner is recorded by UUID, and the sheet is stored under that same UUID.
        sheet.addProperty("ownerUuid", playerUuid);
        saveServer(sheet, playerUuid);
    }

    /** Keeps the sheet as the server's sheet under {@code id} and writes it to the world folder. */
    public static void saveServer(JsonObject sheet, String id) {
        SERVER.put(id, sheet);
        // Without a folder the sheet is kept in memory only.
        if (folder == null) return;
        try {
            Files.createDirectories(folder);
            // Rewrites the whole file on every save; on a write failure the error is logged and
            // the cached copy stays updated.
            Files.writeString(file(id), new GsonBuilder().setPrettyPrinting().create().toJson(sheet), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DndsheetsMod.LOGGER.error("Couldn't save sheet {}", id, e);
        }
    }

    private static Path file(String id) {
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // so "a.b/c" gives a_b_c.json, while UUID hyphens are kept.
        return folder.resolve(id.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
    }

    /** A new level 1 character of that name, with every roll in place. */
    public static JsonObject blankSheet(String characterName) {
        JsonObject sheet = new JsonObject();
        sheet.addProperty("characterName", characterName);
        // Level and scores are stored as strings; characterLevelOf parses level back with
        // parseInt.
        sheet.addProperty("level", "1");
        for (String ability : new String[]{"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"})
            sheet.addProperty(ability, "10");
        sheet.addProperty("hitPoints", "10");
        sheet.addProperty("hitPointsMax", "10");
        sheet.addProperty("hitPointsTemp", "0");
        sheet.addProperty("armorClass", "10");
        sheet.addProperty("speed", "30");
        // Validation supplies all the roll arrays, so a blank sheet gets the same defaults as a
        // repaired one.
        validateSheet(sheet);
        return sheet;
    }

    /**
     * Puts in what a sheet must hold, keeping what it has: the checks (index 6 is initiative),
     * saves, skills, attacks, spells and the nine spell-slot levels.
     */
    public static void validateSheet(JsonObject sheet) {
        JsonArray checks = array(sheet, "checks");
        while (checks.size() < 7) checks.add("1d20 + " + ABILITY_VARS[checks.size() == 6 ? 1 : checks.size()]);
        JsonArray saves = array(sheet, "saves");
        while (saves.size() < 6) saves.add("1d20 + " + ABILITY_VARS[saves.size()]);
        JsonArray skills = array(sheet, "skills");
        // The 18 skills of RollIndex, each on its ability.
        while (skills.size() < 18) skills.add("1d20 + $" + RollIndex.skillAbility(skills.size()));
        // Called only so that attacks and spells exist as arrays; they are left empty.
        array(sheet, "attacks");
        array(sheet, "spells");
        JsonArray slots = array(sheet, "spellSlots");
        // Nine slot levels are added, with total and used stored as numbers rather than strings.
        while (slots.size() < 9) {
            JsonObject slot = new JsonObject();
            slot.addProperty("total", 0);
            slot.addProperty("used", 0);
            slots.add(slot);
        }
    }

    private static JsonArray array(JsonObject sheet, String key) {
        // A key that holds a value other than an array has that value replaced by an empty array.
        if (!sheet.has(key) || !sheet.get(key).isJsonArray()) sheet.add(key, new JsonArray());
        return sheet.getAsJsonArray(key);
    }

    /** The client's copy of its player's sheet; null until the server sends one. */
    @Nullable
    public static JsonObject getClientSheet() {
        return client;
    }

    /** Replaces the client's copy (a new object, so screens holding the old one see the change). */
    public static void setClient(JsonObject sheet) {
        client = sheet;
    }

    /** The sheet's character level (1 to 20), 1 when unset. */
    public static int characterLevelOf(JsonObject sheet, Player player) {
        try {
            // The level is clamped, so "25" gives 20 and "0" gives 1; a missing or non-numeric
            // level falls into the catch and gives 1.
            return Math.max(1, Math.min(20, Integer.parseInt(sheet.get("level").getAsString().trim())));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** The sheet's character name, else the player's name. */
    public static String characterNameOf(@Nullable JsonObject sheet, Player player) {
        return RollService.who(sheet, player);
    }
}
