/*
 * Loads the built-in dungeon styles from JSON resources once, caches them, and turns each JSON
 * object into a style record whose numbers are clamped and whose missing keys get defaults.
 * Lookups by id go through the same cache. A build then calls applyTo, which rewrites the
 * per-layer cell options in place for wall and door cells and returns the style's materials and
 * extras. parse is also public, so styles can come from JSON outside the built-in set.
 */
package net.veldavia.dndsheets.dungeon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;

/**
 * A dungeon style: a block palette (wall/floor/door/light, optional wall pattern and ceiling)
 * plus generation parameters (room sizes, shape set, corridor width, roughness, wear, wall
 * height) and optional prefab room lists and monster theme. Built-in styles are read from JSON
 * resources. A door of "minecraft:air" means archway-only: doors are left as plain openings.
 */
public record DungeonStyle(String id, ResourceLocation wall, ResourceLocation floor,
                           ResourceLocation[] wallPattern,
                           boolean ceiling, ResourceLocation light, int lightSpacing,
                           ResourceLocation door, double doorChance,
                           List<DungeonShapes.Shape> shapes,
                           int minWidth, int minDepth, int maxWidth, int maxDepth,
                           int corridorWidth, boolean rough, double wear, int wallHeight,
                           Map<DungeonLayoutGenerator.RoomKind, List<String>> prefabs,
                           List<String> monsterTheme) {

    /**
     * Each id maps to the resource /dungeon_builder/styles/<id>.json, and the styles load in this
     * order.
     */
    public static final List<String> BUILT_IN = List.of("crypt", "cave", "ruined_fort", "temple");
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");
    /**
     * Stays null until the first loadBuiltIn call. From then on it holds the cached immutable
     * list, which is never reloaded.
     */
    private static List<DungeonStyle> builtIn;

    /**
     * The method is synchronized, so concurrent first calls parse the resources only once. A style
     * that fails to load is logged and skipped, and the shorter list is still cached, so that
     * style is never retried.
     */
    public static synchronized List<DungeonStyle> loadBuiltIn() {
        if (builtIn != null) return builtIn;
        List<DungeonStyle> out = new ArrayList<>();
        for (String id : BUILT_IN) {
            try (InputStream in = DungeonStyle.class.getResourceAsStream(
                    "/dungeon_builder/styles/" + id + ".json")) {
                // A missing resource is skipped without a log message, unlike a parse failure.
                if (in == null) continue;
                out.add(parse(JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
            } catch (Exception e) {
                LogManager.getLogger(DungeonStyle.class).warn(
                        "dndsheets: dungeon style {} did not load: {}", id, e.getMessage());
            }
        }
        // Makes the cached list immutable, so callers cannot add or remove styles.
        builtIn = List.copyOf(out);
        return builtIn;
    }

    /**
     * Does a linear search of the built-in list and loads it on first use. It returns null for an
     * unknown id.
     */
    public static DungeonStyle byId(String id) {
        for (DungeonStyle s : loadBuiltIn()) if (s.id().equals(id)) return s;
        return null;
    }

    /**
     * The id falls back to an empty string when absent, and that fails the pattern check, so every
     * style must have a lowercase id.
     */
    public static DungeonStyle parse(JsonObject json) {
        String id = string(json, "id", "");
        if (!id.matches("[a-z0-9_]+")) {
            throw new IllegalArgumentException("style id must be [a-z0-9_]+, got \"" + id + "\"");
        }
        // Stays null when no pattern array is given. Null entries inside the array are kept as
        // null slots.
        ResourceLocation[] wallPattern = null;
        if (json.has("wallPattern") && json.get("wallPattern").isJsonArray()) {
            JsonArray pattern = json.getAsJsonArray("wallPattern");
            wallPattern = new ResourceLocation[pattern.size()];
            for (int i = 0; i < pattern.size(); i++) {
                wallPattern[i] = pattern.get(i).isJsonNull() ? null
                        : ResourceLocation.m_135820_(pattern.get(i).getAsString());
            }
        }
        // Unknown shape names are dropped silently. A "shapes" value that is not an array throws,
        // and loadBuiltIn turns that into a skipped style.
        List<DungeonShapes.Shape> shapes = new ArrayList<>();
        if (json.has("shapes")) {
            for (JsonElement e : json.getAsJsonArray("shapes")) {
                DungeonShapes.Shape s = DungeonShapes.Shape.parse(e.getAsString());
                if (s != null) shapes.add(s);
            }
        }
        // Ensures at least one shape, so a style with no valid shapes generates rectangles.
        if (shapes.isEmpty()) shapes.add(DungeonShapes.Shape.RECT);
        // Index 0 of each pair is the width and index 1 is the depth, as the constructor arguments
        // below show. The defaults are 7x7 minimum and 12x12 maximum.
        int[] min = {7, 7}, max = {12, 12};
        if (json.has("roomSize")) {
            JsonObject size = json.getAsJsonObject("roomSize");
            min = pair(size, "min", min);
            max = pair(size, "max", max);
        }
        // Every room kind gets an entry, empty by default, so lookups on prefabs never return
        // null.
        Map<DungeonLayoutGenerator.RoomKind, List<String>> prefabs = new EnumMap<>(
                DungeonLayoutGenerator.RoomKind.class);
        for (DungeonLayoutGenerator.RoomKind kind : DungeonLayoutGenerator.RoomKind.values()) {
            prefabs.put(kind, List.of());
        }
        if (json.has("prefabs")) {
            JsonObject byKind = json.getAsJsonObject("prefabs");
            for (DungeonLayoutGenerator.RoomKind kind : DungeonLayoutGenerator.RoomKind.values()) {
                // The JSON keys are the lower-cased enum names.
                String key = kind.name().toLowerCase(Locale.ROOT);
                if (byKind.has(key)) prefabs.put(kind, strings(byKind.getAsJsonArray(key)));
            }
        }
        List<String> theme = json.has("monsterTheme")
                ? strings(json.getAsJsonArray("monsterTheme")) : List.of();
        // Any value other than 2, including a missing key, ends up as 3 in the constructor call.
        int corridor = json.has("corridorWidth") ? json.get("corridorWidth").getAsInt() : 3;
        // Min and max are swapped per axis if reversed, then clamped to 5..30. For example, min
        // [14,6] and max [10,40] give a minimum of 10x6 and a maximum of 14x30. doorChance and
        // wear are clamped to 0..1, lightSpacing to at least 0 and wallHeight to 2..10.
        return new DungeonStyle(id,
                block(json, "wall"), block(json, "floor"), wallPattern,
                json.has("ceiling") && json.get("ceiling").getAsBoolean(),
                block(json, "light"),
                Math.max(0, json.has("lightSpacing") ? json.get("lightSpacing").getAsInt() : 0),
                block(json, "door"),
                clamp01(json.has("doorChance") ? json.get("doorChance").getAsDouble() : 0.5),
                List.copyOf(shapes),
                clampSide(Math.min(min[0], max[0])), clampSide(Math.min(min[1], max[1])),
                clampSide(Math.max(min[0], max[0])), clampSide(Math.max(min[1], max[1])),
                corridor == 2 ? 2 : 3,
                json.has("rough") && json.get("rough").getAsBoolean(),
                clamp01(json.has("wear") ? json.get("wear").getAsDouble() : 0.0),
                Math.max(2, Math.min(10, json.has("wallHeight")
                        ? json.get("wallHeight").getAsInt() : 4)),
                prefabs, theme);
    }

    /** Archway-only style: no door block, or air as the door. */
    public boolean archOnly() {
        // A style with no "door" key has a null door and is also treated as archway-only.
        return door == null || AIR.equals(door);
    }

    /**
     * Everything a styled build hands to the generation calls.
     *
     * @param materials wall/floor materials
     * @param extras    ceiling/carve/light/notes settings
     */
    public record Applied(DungeonPiecePlacer.Materials materials, GridToStructure.Extras extras) {}

    /**
     * The extras for this style with caller-owned notes: ceiling and light from the palette
     * (light only when a spacing is set), second flag off.
     */
    public GridToStructure.Extras extras(List<GridToStructure.Note> notes) {
        // A light spacing of 0 disables lights by passing a null light block.
        return new GridToStructure.Extras(ceiling, false,
                lightSpacing > 0 ? light : null, lightSpacing, notes);
    }

    /**
     * Apply the palette to the placement-options grids in place: walls without a material or
     * explicit blocks take a copy of {@link #wallPattern}, and doors without an object block take
     * the style door unless the style is archway-only.
     */
    public Applied applyTo(List<GridToStructure.Cell[][]> layers,
                           List<GridToStructure.CellOptions[][]> options,
                           boolean carve, List<GridToStructure.Note> notes) {
        // layers and options must be parallel lists with matching dimensions per index. A null
        // option cell is treated as CellOptions.EMPTY.
        for (int l = 0; l < layers.size(); l++) {
            GridToStructure.Cell[][] grid = layers.get(l);
            GridToStructure.CellOptions[][] opts = options.get(l);
            for (int z = 0; z < grid.length; z++) {
                for (int x = 0; x < grid[z].length; x++) {
                    GridToStructure.CellOptions o = opts[z][x] != null
                            ? opts[z][x] : GridToStructure.CellOptions.EMPTY;
                    switch (grid[z][x]) {
                        case WALL -> {
                            // A cell's own material or blocks take precedence over the pattern.
                            if (o.material() == null && o.blocks() == null && wallPattern != null) {
                                // Each cell gets its own clone, so a later edit to one cell's
                                // blocks cannot change other cells or the style's pattern.
                                opts[z][x] = o.withBlocks(wallPattern.clone());
                            }
                        }
                        case DOOR -> {
                            // An existing door block stays; archway-only styles leave the opening.
                            if (o.objectBlock() == null && !archOnly()) {
                                // Only the object block is replaced. Facings, pool, material,
                                // holes, blocks and the drawn door carry over.
                                opts[z][x] = new GridToStructure.CellOptions(
                                        door, o.objectFacing(), o.doorPool(), o.doorFacing(),
                                        o.material(), o.holes(), o.blocks(), o.door());
                            }
                        }
                        default -> {}
                    }
                }
            }
        }
        // Rebuilds the extras with the caller's carve flag in place of the false that extras()
        // sets.
        GridToStructure.Extras base = extras(notes);
        return new Applied(
                new DungeonPiecePlacer.Materials(wall, floor),
                new GridToStructure.Extras(base.ceiling(), carve,
                        base.light(), base.lightSpacing(), base.notes()));
    }

    /**
     * Returns null when the key is absent or its value is not a JSON primitive. A null door then
     * makes the style archway-only.
     */
    private static ResourceLocation block(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive()
                ? ResourceLocation.m_135820_(json.get(key).getAsString()) : null;
    }

    private static String string(JsonObject json, String key, String fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive()
                ? json.get(key).getAsString() : fallback;
    }

    /**
     * Falls back when the key is missing, is not an array, or has fewer than two entries. Entries
     * past the second are ignored.
     */
    private static int[] pair(JsonObject json, String key, int[] fallback) {
        if (!json.has(key) || !json.get(key).isJsonArray()
                || json.getAsJsonArray(key).size() < 2) return fallback;
        JsonArray a = json.getAsJsonArray(key);
        return new int[]{a.get(0).getAsInt(), a.get(1).getAsInt()};
    }

    /**
     * Skips non-primitive entries and returns an immutable list.
     */
    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return List.copyOf(out);
    }

    /**
     * Keeps room sides within 5..30, matching the 5-cell minimum that the shape bands use.
     */
    private static int clampSide(int side) { return Math.max(5, Math.min(30, side)); }

    /**
     * Restricts probabilities such as doorChance and wear to the range 0..1.
     */
    private static double clamp01(double value) { return Math.max(0.0, Math.min(1.0, value)); }
}
