/*
 * Loads the built-in dungeon prefabs once from JSON resources and caches them, and parses each one
 * into a grid of cells with a matching grid of per-cell options. Callers fetch a prefab through
 * loadBuiltIn or byId, turn it with rotated, and copy it into their own working grids with stamp.
 * rotate and stamp build new grids and leave the receiver unchanged, so a cached prefab can be
 * reused. sameAs compares two prefabs cell by cell without turning either one.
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
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;

/**
 * A prefab: a small grid of cells with per-cell options, loaded from a JSON
 * resource under {@code /dungeon_builder/prefabs/}. Stamping writes its grids
 * into the builder working grids.
 * <p>
 * JSON shape:
 * <pre>
 * { "id": "double_door", "kind": "decor",
 *   "rows": ["W.W"],
 *   "cells": [ { "x": 1, "z": 0, "block": "...", "facing": "north" },
 *              { "x": 0, "z": 0, "blocks": ["...", null] }, ... ] }
 * </pre>
 * {@code rows} strings use the mini-grid alphabet of {@link GridToStructure}
 * (a space is an empty cell); {@code cells} overlay per-cell options onto that
 * shape ({@code block}, {@code blocks}, {@code facing}).
 * <p>
 * Kinds: DECOR, LOOT, TRAP; a missing or unknown kind is DECOR.
 */
public record DungeonPrefab(String id, Kind kind, GridToStructure.Cell[][] cells,
                            GridToStructure.CellOptions[][] options) {

    public enum Kind { DECOR, LOOT, TRAP }

    /**
     * The order of these names sets the order of the loadBuiltIn list, and so which prefab byId
     * finds first.
     */
    public static final List<String> BUILT_IN = List.of(
            "double_door", "throne", "altar", "table_chairs", "bookshelf_wall",
            "chest", "chest_pair", "sarcophagus", "trap_plate",
            "well", "campfire", "brazier_pair");

    /**
     * Stays null until the first loadBuiltIn call and then holds an unmodifiable list, so a prefab
     * that failed to load is not retried.
     */
    private static List<DungeonPrefab> builtIn;

    /**
     * The method is synchronized so that concurrent first callers build the cache only once.
     */
    public static synchronized List<DungeonPrefab> loadBuiltIn() {
        if (builtIn != null) return builtIn;
        List<DungeonPrefab> out = new ArrayList<>();
        for (String name : BUILT_IN) {
            try (InputStream in = DungeonPrefab.class
                    .getResourceAsStream("/dungeon_builder/prefabs/" + name + ".json")) {
                // A missing resource is skipped without a log entry, so the list can be shorter
                // than BUILT_IN.
                if (in == null) continue;
                out.add(parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject()));
            } catch (Exception e) {
                LogManager.getLogger(DungeonPrefab.class)
                        .warn("dndsheets: dungeon element {} did not load: {}", name, e.getMessage());
            }
        }
        builtIn = List.copyOf(out);
        return builtIn;
    }

    /**
     * Linear search that returns null when no loaded prefab has this id, including one whose JSON
     * failed to load.
     */
    public static DungeonPrefab byId(String id) {
        for (DungeonPrefab p : loadBuiltIn()) if (p.id().equals(id)) return p;
        return null;
    }

    /**
     * parse pads every row to the longest one and rotate keeps the grid rectangular, so row 0
     * gives the width of every row.
     */
    public int width() { return cells.length == 0 ? 0 : cells[0].length; }
    public int depth() { return cells.length; }

    /** Parses a prefab from its JSON form; out-of-range or empty overlay cells are ignored. */
    public static DungeonPrefab parse(JsonObject root) {
        String id = root.get("id").getAsString();
        // The match is case-sensitive, so "Loot" falls through to DECOR.
        Kind kind = switch (root.has("kind") ? root.get("kind").getAsString() : "decor") {
            case "loot" -> Kind.LOOT;
            case "trap" -> Kind.TRAP;
            default -> Kind.DECOR;
        };
        JsonArray rows = root.getAsJsonArray("rows");
        int depth = rows.size();
        int width = 0;
        // Width is the longest row. For rows ["W.W", "W"], depth is 2 and width is 3, and row 1 is
        // padded so that x = 1 and x = 2 are empty.
        for (JsonElement r : rows) width = Math.max(width, r.getAsString().length());
        GridToStructure.Cell[][] c = new GridToStructure.Cell[depth][width];
        GridToStructure.CellOptions[][] o = new GridToStructure.CellOptions[depth][width];
        for (int z = 0; z < depth; z++) {
            String row = rows.get(z).getAsString();
            for (int x = 0; x < width; x++) {
                char ch = x < row.length() ? row.charAt(x) : ' ';
                c[z][x] = ch == ' ' ? null : GridToStructure.Cell.fromChar(ch);
                // Every cell starts with EMPTY options, so option entries are never null, and
                // rotate and sameAs read them without checks.
                o[z][x] = GridToStructure.CellOptions.EMPTY;
            }
        }
        if (root.has("cells")) {
            for (JsonElement el : root.getAsJsonArray("cells")) {
                JsonObject cell = el.getAsJsonObject();
                int x = cell.get("x").getAsInt(), z = cell.get("z").getAsInt();
                // An entry outside the grid or on an empty cell is dropped. When an x, z pair
                // repeats, the later entry replaces the earlier one.
                if (z < 0 || z >= depth || x < 0 || x >= width || c[z][x] == null) continue;
                ResourceLocation block = cell.has("block")
                        ? ResourceLocation.m_135820_(cell.get("block").getAsString()) : null;
                ResourceLocation[] rowBlocks = null;
                if (cell.has("blocks")) {
                    JsonArray ba = cell.getAsJsonArray("blocks");
                    rowBlocks = new ResourceLocation[ba.size()];
                    for (int i = 0; i < ba.size(); i++) {
                        // JSON null entries stay as null slots, so the array keeps its positions.
                        rowBlocks[i] = ba.get(i).isJsonNull() ? null
                                : ResourceLocation.m_135820_(ba.get(i).getAsString());
                    }
                }
                Direction facing = cell.has("facing") ? Direction.m_122402_(cell.get("facing").getAsString()) : null;
                // The cell type decides where block and facing go. DOOR and START store the block
                // as objectBlock and the facing as doorFacing. FLOOR and WALL store the block as
                // material and drop the facing. Any other type stores them as objectBlock and
                // objectFacing.
                GridToStructure.CellOptions next = switch (c[z][x]) {
                    case DOOR, START -> new GridToStructure.CellOptions(block, null, null, facing, null, 0, rowBlocks);
                    case FLOOR, WALL -> new GridToStructure.CellOptions(null, null, null, null, block, 0, rowBlocks);
                    default -> new GridToStructure.CellOptions(block, facing, null, null, null, 0, rowBlocks);
                };
                o[z][x] = next;
            }
        }
        return new DungeonPrefab(id, kind, c, o);
    }

    /** Clockwise quarter-turn of the footprint. */
    public DungeonPrefab rotate() {
        // The rotated grid swaps the dimensions. Cell (x, z) moves to row x, column d-1-z, so
        // "W.W" (w = 3, d = 1) becomes three rows of one cell each, and x = 2 lands in row 2.
        int w = width(), d = depth();
        GridToStructure.Cell[][] c = new GridToStructure.Cell[w][d];
        GridToStructure.CellOptions[][] o = new GridToStructure.CellOptions[w][d];
        for (int z = 0; z < d; z++) {
            for (int x = 0; x < w; x++) {
                c[x][d - 1 - z] = cells[z][x];
                GridToStructure.CellOptions opt = options[z][x];
                // Facings are turned through clockwise, and the other fields, including doorPool
                // and door, are copied unchanged.
                o[x][d - 1 - z] = new GridToStructure.CellOptions(
                        opt.objectBlock(), clockwise(opt.objectFacing()), opt.doorPool(),
                        clockwise(opt.doorFacing()), opt.material(), opt.holes(), opt.blocks(),
                        opt.door());
            }
        }
        return new DungeonPrefab(id, kind, c, o);
    }

    /** {@code q} clockwise quarter-turns, taken modulo 4. */
    public DungeonPrefab rotated(int q) {
        DungeonPrefab r = this;
        // floorMod keeps negative counts in range: q = -1 gives three turns, and q = 4 returns
        // this prefab.
        for (int i = 0; i < Math.floorMod(q, 4); i++) r = r.rotate();
        return r;
    }

    private static Direction clockwise(Direction d) {
        // A null direction passes through. A direction whose axis fails m_122479_ is returned
        // unchanged, and any other is replaced by m_122427_.
        return d == null || !d.m_122434_().m_122479_() ? d : d.m_122427_();
    }

    /**
     * Stamp rotated to {@code q} clockwise quarter-turns at (x, z) into the
     * builder grids. Returns the grid cells written. Cells falling outside the
     * grid are skipped.
     */
    public List<int[]> stamp(GridToStructure.Cell[][] grid, GridToStructure.CellOptions[][] opts,
                             int x, int z, int q) {
        // The prefab is rotated first, so (x, z) marks the top-left corner of the rotated
        // footprint and not of the original one.
        DungeonPrefab p = rotated(q);
        List<int[]> written = new ArrayList<>();
        for (int pz = 0; pz < p.depth(); pz++) {
            for (int px = 0; px < p.width(); px++) {
                GridToStructure.Cell cell = p.cells[pz][px];
                int gx = x + px, gz = z + pz;
                // Empty prefab cells leave the grid content beneath them untouched. Bounds are
                // checked against each row's own length, and opts is assumed to be at least as
                // large as grid.
                if (cell == null || gz < 0 || gz >= grid.length
                        || gx < 0 || gx >= grid[gz].length) continue;
                grid[gz][gx] = cell;
                opts[gz][gx] = p.options[pz][px];
                // Each entry is {gridX, gridZ}.
                written.add(new int[]{gx, gz});
            }
        }
        return written;
    }

    /** Compares shape and cell options; door pool, holes and door are not compared. */
    public boolean sameAs(DungeonPrefab other) {
        // No rotation is tried, so a turned copy matches only if the shape is symmetric. id and
        // kind are not compared.
        if (other.width() != width() || other.depth() != depth()) return false;
        for (int z = 0; z < depth(); z++) {
            for (int x = 0; x < width(); x++) {
                if (cells[z][x] != other.cells[z][x]) return false;
                GridToStructure.CellOptions a = options[z][x];
                GridToStructure.CellOptions b = other.options[z][x];
                // blocks arrays are compared element by element, and null slots match only other
                // null slots.
                if (!Objects.equals(a.objectBlock(), b.objectBlock())
                        || a.objectFacing() != b.objectFacing()
                        || a.doorFacing() != b.doorFacing()
                        || !Objects.equals(a.material(), b.material())
                        || !Arrays.equals(a.blocks(), b.blocks())) return false;
            }
        }
        return true;
    }
}
