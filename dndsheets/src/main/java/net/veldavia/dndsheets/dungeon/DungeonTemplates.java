/*
 * Stores dungeon room templates as JSON files in one directory and converts them between JSON and
 * the in-memory Template record. toJson and fromJson mirror each other: each layer becomes a
 * "height", a list of row strings with one character per cell, and a sparse list of per-cell
 * option objects keyed by x and z. The library methods (list, save, duplicate, rename, delete) all
 * work through slug() and dir(), so a template's file name is derived from its display name.
 * Reading is lenient: bad values are clamped, dropped or defaulted, and only a template with no
 * usable layer is rejected.
 */
package net.veldavia.dndsheets.dungeon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.veldavia.dndsheets.DndPaths;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator.RoomKind;
import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.veldavia.dndsheets.dungeon.GridToStructure.Extras;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * The on-disk library of dungeon <em>room templates</em> used by
 * {@link DungeonLayoutGenerator}. A template is a multi-layer room grid (one grid and
 * height per layer) plus per-cell object/door options.
 *
 * <p>Layout on disk, under {@link #dir()}:
 * <pre>
 *   &lt;slug&gt;.json          the template (a JSON object)
 * </pre>
 * Deleted templates are renamed to {@code <slug>.json.deleted}, which the library scan ignores.
 */
public final class DungeonTemplates {

    /**
     * Private because every member is static; the class is never instantiated.
     */
    private DungeonTemplates() {}

    /** Format version written into every {@code .json}. */
    public static final int FORMAT = 1;

    /**
     * Pretty printing is used only by save, so the files on disk stay readable and diffable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A template: its grid + per-cell composition + generator-relevant categorisation. */
    public record Template(
            String name,
            java.util.List<Cell[][]> layers,
            int[] heights,
            java.util.List<CellOptions[][]> options,
            GridToStructure.Extras extras,
            ResourceLocation wall,
            ResourceLocation floor,
            String style,
            Set<RoomKind> tags,
            java.util.List<String> warnings,
            JsonObject logic) {

        /**
         * Convenience constructor for templates without logic; it delegates with a null logic
         * object, which toJson then leaves out of the JSON.
         */
        public Template(
                String name,
                java.util.List<Cell[][]> layers,
                int[] heights,
                java.util.List<CellOptions[][]> options,
                GridToStructure.Extras extras,
                ResourceLocation wall,
                ResourceLocation floor,
                String style,
                Set<RoomKind> tags,
                java.util.List<String> warnings) {
            this(name, layers, heights, options, extras, wall, floor, style, tags, warnings, null);
        }

        /**
         * Records are immutable, so attaching logic builds a new Template that shares all other
         * components with this one.
         */
        public Template withLogic(JsonObject newLogic) {
            return new Template(name, layers, heights, options, extras, wall, floor, style, tags, warnings, newLogic);
        }
    }

    /** One on-disk template: its file slug and the parsed <em>room</em>. */
    public record Entry(String slug, Template template) {}

    // ---------------------------------------------------------------- serialisation

    public static JsonObject toJson(Template t) {
        // Expects options and heights to line up index by index with layers; fromJson always
        // builds them that way.
        JsonObject json = new JsonObject();
        json.addProperty("format", FORMAT);
        json.addProperty("name", t.name());
        // Optional fields (logic, style, wall, floor, light) are written only when non-null, and
        // fromJson reads a missing key back as null.
        if (t.logic() != null) json.add("logic", t.logic());
        if (t.style() != null) json.addProperty("style", t.style());
        JsonArray tags = new JsonArray();
        // Tags are stored as lowercase enum names; fromJson uppercases them again before valueOf.
        for (RoomKind k : t.tags()) tags.add(k.name().toLowerCase(Locale.ROOT));
        json.add("tags", tags);
        if (t.wall() != null) json.addProperty("wall", t.wall().toString());
        if (t.floor() != null) json.addProperty("floor", t.floor().toString());
        JsonObject ex = new JsonObject();
        ex.addProperty("ceiling", t.extras().ceiling());
        ex.addProperty("carve", t.extras().carve());
        if (t.extras().light() != null) ex.addProperty("light", t.extras().light().toString());
        ex.addProperty("lightSpacing", t.extras().lightSpacing());
        json.add("extras", ex);
        JsonArray layers = new JsonArray();
        for (int l = 0; l < t.layers().size(); l++) {
            Cell[][] grid = t.layers().get(l);
            CellOptions[][] opts = t.options().get(l);
            JsonObject layer = new JsonObject();
            // The height is written as stored; clamping to the range 2 to 10 happens only when
            // reading.
            layer.addProperty("height", t.heights()[l]);
            JsonArray rows = new JsonArray();
            JsonArray optionRows = new JsonArray();
            // Rows run along z and characters along x, so grid[z][x] becomes character x of row
            // string z.
            for (int z = 0; z < grid.length; z++) {
                StringBuilder row = new StringBuilder(grid[z].length);
                for (int x = 0; x < grid[z].length; x++) {
                    row.append(GridToStructure.toChar(grid[z][x]));
                    CellOptions opt = opts[z][x];
                    // Only non-default options are written, with their coordinates. fromJson fills
                    // every cell with CellOptions.EMPTY first, so omitted cells come back as
                    // EMPTY.
                    if (opt != null && !opt.equals(CellOptions.EMPTY)) optionRows.add(optionJson(x, z, opt));
                }
                rows.add(row.toString());
            }
            layer.add("rows", rows);
            layer.add("options", optionRows);
            layers.add(layer);
        }
        json.add("layers", layers);
        return json;
    }

    private static JsonObject optionJson(int x, int z, CellOptions opt) {
        JsonObject o = new JsonObject();
        o.addProperty("x", x);
        o.addProperty("z", z);
        if (opt.objectBlock() != null) o.addProperty("objectBlock", opt.objectBlock().toString());
        // The facing is stored as the string m_7912_ returns; facing() passes that string to
        // m_122402_ when reading.
        if (opt.objectFacing() != null) o.addProperty("objectFacing", opt.objectFacing().m_7912_());
        if (opt.doorPool() != null) o.addProperty("doorPool", opt.doorPool());
        if (opt.doorFacing() != null) o.addProperty("doorFacing", opt.doorFacing().m_7912_());
        if (opt.material() != null) o.addProperty("material", opt.material().toString());
        // Zero holes is the default that option() assumes when the key is missing, so it is not
        // written.
        if (opt.holes() != 0) o.addProperty("holes", opt.holes());
        if (opt.blocks() != null) {
            JsonArray blocks = new JsonArray();
            for (ResourceLocation block : opt.blocks()) {
                // Null entries are written as JSON null to keep array positions, and option()
                // reads them back as null at the same index.
                if (block == null) blocks.add(com.google.gson.JsonNull.INSTANCE);
                else blocks.add(block.toString());
            }
            o.add("blocks", blocks);
        }
        if (opt.door() != null) o.addProperty("door", opt.door());
        return o;
    }

    /**
     * Returns null when no layer survives parsing; other problems are repaired or dropped, and an
     * unknown style is reported as a warning key.
     */
    public static Template fromJson(JsonObject json) {
        java.util.List<String> warnings = new java.util.ArrayList<>();
        String name = string(json, "name", "?");
        String style = json.has("style") ? string(json, "style", null) : null;
        // An unrecognised style id does not reject the template; it is recorded as a
        // translation-key warning and the style is cleared to null.
        if (style != null && DungeonStyle.byId(style) == null) {
            warnings.add("gui.dndsheets.dungeon_templates.unknown_style");
            style = null;
        }
        Set<RoomKind> tags = EnumSet.noneOf(RoomKind.class);
        if (json.has("tags") && json.get("tags").isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray("tags")) {
                // A tag that is not a string, or that names no RoomKind constant, is skipped
                // without a warning.
                try {
                    tags.add(RoomKind.valueOf(e.getAsString().toUpperCase(Locale.ROOT)));
                } catch (RuntimeException ignore) {}
            }
        }
        // A template always carries at least one tag, so one saved with none comes back tagged
        // ROOM.
        if (tags.isEmpty()) tags.add(RoomKind.ROOM);
        JsonObject ex = json.has("extras") && json.get("extras").isJsonObject()
                ? json.getAsJsonObject("extras") : new JsonObject();
        Extras extras = new Extras(
                bool(ex, "ceiling"), bool(ex, "carve"), block(ex, "light"),
                ex.has("lightSpacing") ? Math.max(0, ex.get("lightSpacing").getAsInt()) : 0, java.util.List.of());
        java.util.List<Cell[][]> layers = new java.util.ArrayList<>();
        java.util.List<CellOptions[][]> options = new java.util.ArrayList<>();
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        if (json.has("layers") && json.get("layers").isJsonArray()) {
            for (JsonElement el : json.getAsJsonArray("layers")) {
                if (!el.isJsonObject()) continue;
                JsonObject layer = el.getAsJsonObject();
                // A layer without a non-empty rows array is skipped, so it adds no grid, options
                // or height; the three lists stay aligned.
                if (!layer.has("rows") || !layer.get("rows").isJsonArray()
                        || layer.getAsJsonArray("rows").isEmpty()) continue;
                JsonArray rows = layer.getAsJsonArray("rows");
                int depth = rows.size();
                int width = 0;
                // Width is the longest row. For rows "##" and "####" the width is 4, and the short
                // row is padded with Cell.EMPTY below. A non-string row throws here, which list()
                // treats as a malformed file.
                for (JsonElement rowEl : rows) width = Math.max(width, rowEl.getAsString().length());
                // Rows that are all empty strings give width 0, and such a layer is skipped.
                if (width == 0) continue;
                Cell[][] grid = new Cell[depth][width];
                CellOptions[][] opts = new CellOptions[depth][width];
                for (int z = 0; z < depth; z++) {
                    String row = rows.get(z).getAsString();
                    for (int x = 0; x < width; x++) {
                        grid[z][x] = x < row.length() ? Cell.fromChar(row.charAt(x)) : Cell.EMPTY;
                        opts[z][x] = CellOptions.EMPTY;
                    }
                }
                if (layer.has("options") && layer.get("options").isJsonArray()) {
                    for (JsonElement oe : layer.getAsJsonArray("options")) {
                        if (!oe.isJsonObject()) continue;
                        JsonObject o = oe.getAsJsonObject();
                        if (!o.has("x") || !o.has("z")) continue;
                        int x = o.get("x").getAsInt();
                        int z = o.get("z").getAsInt();
                        // Options whose coordinates fall outside the grid are dropped. If two
                        // entries share a cell, the later one wins.
                        if (z >= 0 && z < depth && x >= 0 && x < width) opts[z][x] = option(o);
                    }
                }
                layers.add(grid);
                options.add(opts);
                // The height is clamped to the range 2 to 10 and defaults to 4, so 12 becomes 10,
                // 1 becomes 2, and a missing height becomes 4.
                heights.add(layer.has("height") ? Math.max(2, Math.min(10, layer.get("height").getAsInt())) : 4);
            }
        }
        // A null result tells list() to skip the file rather than add an empty template.
        if (layers.isEmpty()) return null;
        return new Template(name, layers, heights.stream().mapToInt(Integer::intValue).toArray(), options, extras,
                block(json, "wall"), block(json, "floor"), style, tags, warnings,
                json.has("logic") && json.get("logic").isJsonObject() ? json.getAsJsonObject("logic") : null);
    }

    /**
     * Each key missing from the option object falls back to null, except holes, which falls back
     * to 0. This matches what optionJson leaves out.
     */
    private static CellOptions option(JsonObject o) {
        ResourceLocation[] blocks = null;
        if (o.has("blocks") && o.get("blocks").isJsonArray()) {
            JsonArray array = o.getAsJsonArray("blocks");
            blocks = new ResourceLocation[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // Positional nulls written by optionJson are restored as null; every other entry
                // is passed to m_135820_.
                blocks[i] = array.get(i).isJsonNull() ? null : ResourceLocation.m_135820_(array.get(i).getAsString());
            }
        }
        return new CellOptions(block(o, "objectBlock"), facing(o, "objectFacing"),
                string(o, "doorPool", null), facing(o, "doorFacing"), block(o, "material"),
                o.has("holes") ? o.get("holes").getAsInt() : 0, blocks,
                string(o, "door", null));
    }

    /**
     * Adapts a full template to the generator's single-level room input: the first layer,
     * with its per-cell options riding along verbatim.
     */
    public static DungeonLayoutGenerator.TemplateRoom firstLayerAsRoom(Template t) {
        // Needs at least one layer, which fromJson guarantees for every template it returns.
        // Layers after the first are not passed to the generator.
        return new DungeonLayoutGenerator.TemplateRoom(t.name(),
                t.layers().get(0), t.options().get(0), t.tags());
    }

    // ---------------------------------------------------------------- library io

    /** The directory holding all dungeon templates. */
    public static Path dir() {
        return DndPaths.ROOT.resolve("dungeon_templates");
    }

    /** A name's file slug (no extension): lowercase ASCII alnum, runs collapsed to {@code _}, trimmed. */
    public static String slug(String name) {
        // For example, "My Room #2!" becomes "my_room_2". Because all non-alphanumeric runs
        // collapse, different names can share a slug, such as "Crypt" and "crypt!".
        String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // A name with no ASCII letters or digits, such as "!!!", gets the slug "template".
        return s.isEmpty() ? "template" : s;
    }

    /** Whether a slug is taken. */
    public static boolean exists(String slug) {
        // Checks only the live .json file; a .json.deleted file with the same slug does not count
        // as taken.
        return Files.exists(dir().resolve(slug + ".json"));
    }

    /** Every valid {@code <slug>.json} template, sorted by name. */
    public static java.util.List<Entry> list() {
        java.util.List<Entry> out = new java.util.ArrayList<>();
        // A missing library directory gives an empty list instead of an error.
        if (!Files.isDirectory(dir())) return out;
        try (Stream<Path> stream = Files.list(dir())) {
            // The endsWith filter also excludes the .json.deleted files made by delete.
            for (Path p : stream.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList()) {
                // Each file is parsed on its own, so one unreadable or malformed file does not
                // stop the scan of the rest.
                try {
                    Template t = fromJson(JsonParser.parseString(
                            Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject());
                    String fn = p.getFileName().toString();
                    // Removing 5 characters strips ".json" to recover the slug, which can differ
                    // from slug(name) if the file was named by hand.
                    if (t != null) out.add(new Entry(fn.substring(0, fn.length() - 5), t));
                } catch (IOException | RuntimeException ignore) {
                    // unreadable / malformed file: skip
                }
            }
        } catch (IOException ignore) {}
        // The sort ignores case; List.sort is stable, so names that compare equal keep the
        // file-name order from the sorted stream above.
        out.sort(Comparator.comparing(e -> e.template().name().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** The library as generator room inputs (each template's first layer). */
    public static java.util.List<DungeonLayoutGenerator.TemplateRoom> rooms() {
        // Goes through list(), so the directory is rescanned and every file re-parsed on each
        // call.
        return list().stream().map(e -> firstLayerAsRoom(e.template())).toList();
    }

    /** Saves a template to {@code <slug>.json}, creating the directory. */
    public static void save(String slug, Template template) throws IOException {
        Files.createDirectories(dir());
        // writeString replaces an existing file of the same slug without asking; exists() is where
        // callers check for collisions.
        Files.writeString(dir().resolve(slug + ".json"), GSON.toJson(toJson(template)),
                StandardCharsets.UTF_8);
    }

    /** Duplicates an entry under a new free name; returns the slug written. */
    public static String duplicate(Entry entry) throws IOException {
        // Tries "Name (2)", "Name (3)" and so on. For "Crypt", if crypt_2.json exists, the copy is
        // saved as "Crypt (3)" in crypt_3.json.
        int n = 2;
        while (true) {
            String name = entry.template().name() + " (" + n + ")";
            if (!exists(slug(name))) {
                save(slug(name), renamed(entry.template(), name));
                return slug(name);
            }
            n++;
        }
    }

    /** Renames an entry (rewrites under the new slug, deletes the old file). Returns false on collision. */
    public static boolean rename(Entry entry, String newName) throws IOException {
        String newSlug = slug(newName);
        // A rename that keeps the slug, such as "Crypt" to "CRYPT", skips the collision check and
        // rewrites the same file.
        if (!newSlug.equals(entry.slug()) && exists(newSlug)) return false;
        // The new file is written before the old one is deleted, so if save throws, the original
        // file is left in place.
        save(newSlug, renamed(entry.template(), newName));
        if (!newSlug.equals(entry.slug())) Files.deleteIfExists(dir().resolve(entry.slug() + ".json"));
        return true;
    }

    /** Deletes an entry by renaming it out of the scan ({@code .json.deleted}). */
    public static void delete(Entry entry) throws IOException {
        Path file = dir().resolve(entry.slug() + ".json");
        if (Files.exists(file)) {
            // REPLACE_EXISTING lets a slug be deleted again after being recreated, overwriting the
            // older .deleted file.
            Files.move(file, dir().resolve(entry.slug() + ".json.deleted"), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Template renamed(Template t, String name) {
        // Warnings are cleared for the renamed copy; the logic stays with it.
        return new Template(name, t.layers(), t.heights(), t.options(), t.extras(),
                t.wall(), t.floor(), t.style(), t.tags(), java.util.List.of(), t.logic());
    }

    // ---------------------------------------------------------------- json helpers

    private static String string(JsonObject json, String key, String fallback) {
        // Any JSON primitive is read as its string form, so a number also passes; objects, arrays
        // and JSON null give the fallback.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : fallback;
    }

    private static boolean bool(JsonObject json, String key) {
        // A missing key or a non-primitive value reads as false.
        return json.has(key) && json.get(key).isJsonPrimitive() && json.get(key).getAsBoolean();
    }

    private static ResourceLocation block(JsonObject json, String key) {
        String id = string(json, key, null);
        // A missing or non-primitive value gives null instead of calling m_135820_.
        return id != null ? ResourceLocation.m_135820_(id) : null;
    }

    private static Direction facing(JsonObject json, String key) {
        String name = string(json, key, null);
        // The string is passed to m_122402_ as stored; a missing key gives null.
        return name != null ? Direction.m_122402_(name) : null;
    }
}
