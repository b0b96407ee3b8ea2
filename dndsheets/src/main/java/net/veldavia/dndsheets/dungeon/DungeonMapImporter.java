package net.veldavia.dndsheets.dungeon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads a dungeon map file and turns it into a grid ready for {@link GridToStructure}.
 *
 * <p>Three formats:
 * <ul>
 *   <li><b>donjon</b> ({@code .json}) — a grid of bits: room or corridor cells, doors, locked
 *       doors, trapped doors, portcullises, secret passages, stairs. The bits are read by name
 *       from the file's {@code cell_bit} table.</li>
 *   <li><b>Universal VTT</b> ({@code .dd2vtt} / {@code .uvtt}) — a polygonal map in SQUARES:
 *       lines of sight are the walls, portals with bounds the doorways.</li>
 *   <li><b>Dungeon Scrawl</b> ({@code .ds}) — a map drawn as polygons and polylines: the walls are
 *       their edges, doors the {@code door} geometry between them.</li>
 * </ul>
 *
 * One square becomes {@code scale} blocks.
 */
public final class DungeonMapImporter {
    /** Largest side of the resulting grid, in blocks. */
    public static final int MAX_SIDE = 512;

    /** The block used for a wooden door in imported maps. */
    private static final ResourceLocation WOODEN_DOOR = new ResourceLocation("minecraft", "oak_door");
    /** Iron door. */
    private static final ResourceLocation IRON_DOOR = new ResourceLocation("minecraft", "iron_door");
    /** A portcullis: a grid of bars. */
    private static final ResourceLocation BARS = new ResourceLocation("minecraft", "iron_bars");
    /** An arch: an open passage. */
    private static final ResourceLocation ARCH = new ResourceLocation("minecraft", "air");

    public record Result(GridToStructure.Cell[][] grid, GridToStructure.CellOptions[][] options,
                         String format, List<GridToStructure.Note> notes) {}

    private DungeonMapImporter() {}

    /** Reads the file, detecting the format by extension and contents. {@code scale} is blocks per square. */
    public static Result read(Path file, int scale) throws IOException {
        // Locale.ROOT keeps ".DS" matching whatever the default locale is.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".ds")) {
            // A .ds file is a zip whose "map" entry holds the JSON; the zip is closed even if
            // parsing throws.
            try (ZipFile zip = new ZipFile(file.toFile())) {
                ZipEntry map = zip.getEntry("map");
                if (map == null) throw new IllegalArgumentException("not a Dungeon Scrawl file (no \"map\" inside)");
                String json = new String(zip.getInputStream(map).readAllBytes(), StandardCharsets.UTF_8);
                return fromDungeonScrawl(JsonParser.parseString(json).getAsJsonObject(), scale);
            }
        }
        // Any other extension goes to content detection, so a .json, .dd2vtt or .uvtt name does
        // not pick the format.
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        return parse(root, scale);
    }

    /** Detects the format from the JSON and parses it. {@code scale} is blocks per square. */
    public static Result parse(JsonObject root, int scale) {
        // The first matching key pair wins, so a file carrying donjon's keys is read as donjon
        // even if it has the others too.
        if (root.has("cell_bit") && root.has("cells")) return fromDonjon(root, scale);
        if (root.has("resolution") && root.has("line_of_sight")) return fromUniversalVtt(root, scale);
        if (root.has("state") && root.has("data")) return fromDungeonScrawl(root, scale);
        throw new IllegalArgumentException(
                "unknown map format (donjon .json, Universal VTT .dd2vtt/.uvtt or Dungeon Scrawl .ds)");
    }

    // ─── donjon ──────────────────────────────────────────────────────────────────────────────

    static Result fromDonjon(JsonObject root, int scale) {
        JsonObject bit = root.getAsJsonObject("cell_bit");
        long room = bit.get("room").getAsLong();
        long corridor = bit.get("corridor").getAsLong();
        long arch = bit.get("arch").getAsLong();
        long door = bit.get("door").getAsLong();
        long locked = bit.get("locked").getAsLong();
        long trapped = bit.get("trapped").getAsLong();
        long secret = bit.get("secret").getAsLong();
        long portcullis = bit.get("portcullis").getAsLong();
        // Up and down stairs share one mask; both become the same STAIRS cell.
        long stairs = bit.get("stair_up").getAsLong() | bit.get("stair_down").getAsLong();

        JsonArray rows = root.getAsJsonArray("cells");
        int rowsY = rows.size();
        // The width comes from the first row: longer rows are cut off, and a shorter row throws on
        // row.get(x). An empty "cells" array throws here.
        int cellsX = rows.get(0).getAsJsonArray().size();
        long[][] cells = new long[rowsY][cellsX];
        for (int y = 0; y < rowsY; y++) {
            JsonArray row = rows.get(y).getAsJsonArray();
            for (int x = 0; x < cellsX; x++) cells[y][x] = row.get(x).getAsLong();
        }

        Canvas c = new Canvas(cellsX, rowsY, scale);
        // Floor: room and corridor cells only.
        for (int y = 0; y < rowsY; y++) {
            for (int x = 0; x < cellsX; x++) {
                if ((cells[y][x] & (room | corridor)) != 0) c.fillSquare(x, y);
            }
        }
        // Doorways: cells with a door bit; with open cells to the east and west the doorway line
        // runs north-south through the cell's middle, otherwise east-west.
        for (int y = 0; y < rowsY; y++) {
            for (int x = 0; x < cellsX; x++) {
                long b = cells[y][x];
                // Priority when several bits are set: secret, portcullis, locked, door or trapped,
                // arch. A secret cell gets no block and stays plain wall; a trapped door is an
                // ordinary wooden door.
                ResourceLocation block = (b & secret) != 0 ? null
                        : (b & portcullis) != 0 ? BARS
                        : (b & locked) != 0 ? IRON_DOOR
                        : (b & (door | trapped)) != 0 ? WOODEN_DOOR
                        : (b & arch) != 0 ? ARCH : null;
                // An arch counts as a doorway even though its block is air, so it still gets a
                // DOOR cell.
                boolean isDoorway = (b & (arch | door | locked | trapped | secret | portcullis)) != 0;
                if (isDoorway) {
                    // Both neighbours must be open; a neighbour off the grid counts as closed.
                    boolean eastWest = open(cells, x - 1, y, room | corridor) && open(cells, x + 1, y, room | corridor);
                    double mx = x + 0.5, my = y + 0.5;
                    // The 1e-6 keeps the segment's end inside this square. With scale 3 and y = 2
                    // the span 2 to 3 - 1e-6 covers blocks 6 to 8, not block 9 of the next square.
                    if (eastWest) c.doorway(mx, y, mx, y + 1 - 1e-6, block, (b & secret) != 0);
                    else c.doorway(x, my, x + 1 - 1e-6, my, block, (b & secret) != 0);
                }
                if ((b & stairs) != 0) c.stairs(x + 0.5, y + 0.5);
            }
        }

        List<GridToStructure.Note> notes = new ArrayList<>();
        // Rooms: a note at the centre of each room.
        JsonArray rooms = root.has("rooms") ? root.getAsJsonArray("rooms") : null;
        if (rooms != null) {
            for (JsonElement e : rooms) {
                if (!e.isJsonObject()) continue;
                JsonObject r = e.getAsJsonObject();
                // Only west and north are checked before the bounds are read.
                if (!r.has("west") || !r.has("north")) continue; // a room without bounds is not on the map
                // East is inclusive, hence the +1: west 2, east 5 covers squares 2 to 6, so the
                // centre is (2 + 5 + 1) / 2 = 4.0.
                double cx = (r.get("west").getAsInt() + r.get("east").getAsInt() + 1) / 2.0;
                double cy = (r.get("north").getAsInt() + r.get("south").getAsInt() + 1) / 2.0;
                StringBuilder text = new StringBuilder("#" + (r.has("id") ? r.get("id").getAsString() : "?"));
                JsonObject contents = r.has("contents") ? r.getAsJsonObject("contents") : new JsonObject();
                if (contents.has("summary")) text.append(' ').append(contents.get("summary").getAsString());
                JsonObject detail = contents.has("detail") && contents.get("detail").isJsonObject()
                        ? contents.getAsJsonObject("detail") : null;
                if (detail != null) {
                    for (var sec : detail.entrySet()) {
                        // Only array entries in "detail" are added as text; other values are
                        // ignored.
                        if (!sec.getValue().isJsonArray()) continue; // only arrays of lines are text
                        for (JsonElement line : sec.getValue().getAsJsonArray()) {
                            String l = line.getAsString();
                            // "--" entries are separators and are left out of the note.
                            if (!"--".equals(l)) text.append('\n').append(l);
                        }
                    }
                }
                // block() clamps, so a room centre off the canvas lands on its edge.
                notes.add(new GridToStructure.Note(c.block(cx, c.width), c.block(cy, c.height), text.toString()));
            }
        }
        // Corridor features: a note on each of their marks.
        JsonObject features = root.has("corridor_features") ? root.getAsJsonObject("corridor_features") : null;
        if (features != null) {
            for (var entry : features.entrySet()) {
                JsonObject f = entry.getValue().getAsJsonObject();
                String name = "(" + entry.getKey() + ") " + (f.has("summary") ? f.get("summary").getAsString() : "");
                if (!f.has("marks")) continue;
                for (JsonElement m : f.getAsJsonArray("marks")) {
                    JsonObject mark = m.getAsJsonObject();
                    // The +0.5 puts the note at the middle of the marked square.
                    notes.add(new GridToStructure.Note(
                            c.block(mark.get("col").getAsInt() + 0.5, c.width),
                            c.block(mark.get("row").getAsInt() + 0.5, c.height), name));
                }
            }
        }
        return c.build("donjon", notes);
    }

    /**
     * Cells off the grid are never open.
     */
    private static boolean open(long[][] cells, int x, int y, long mask) {
        return y >= 0 && y < cells.length && x >= 0 && x < cells[y].length && (cells[y][x] & mask) != 0;
    }

    // ─── Universal VTT ───────────────────────────────────────────────────────────────────────

    static Result fromUniversalVtt(JsonObject root, int scale) {
        JsonObject resolution = root.getAsJsonObject("resolution");
        JsonObject size = resolution.getAsJsonObject("map_size");
        // Without a map_origin the origin is (0, 0); subtracting it puts the map corner at the
        // canvas's top-left.
        JsonObject origin = resolution.has("map_origin") ? resolution.getAsJsonObject("map_origin") : new JsonObject();
        double ox = origin.has("x") ? origin.get("x").getAsDouble() : 0;
        double oy = origin.has("y") ? origin.get("y").getAsDouble() : 0;
        Canvas c = new Canvas(size.get("x").getAsDouble(), size.get("y").getAsDouble(), scale);
        for (String key : new String[] { "line_of_sight", "objects_line_of_sight" }) {
            if (!root.has(key)) continue;
            for (JsonElement prim : root.getAsJsonArray(key)) {
                JsonArray pts = prim.getAsJsonArray();
                // Consecutive points form segments, so a primitive with fewer than two points
                // draws no wall.
                for (int i = 0; i + 1 < pts.size(); i++) {
                    JsonObject a = pts.get(i).getAsJsonObject();
                    JsonObject b = pts.get(i + 1).getAsJsonObject();
                    c.wall(a.get("x").getAsDouble() - ox, a.get("y").getAsDouble() - oy,
                            b.get("x").getAsDouble() - ox, b.get("y").getAsDouble() - oy);
                }
            }
        }
        // Portals: the gap between its two bounds.
        if (root.has("portals")) {
            for (JsonElement p : root.getAsJsonArray("portals")) {
                JsonArray bounds = p.getAsJsonObject().getAsJsonArray("bounds");
                // Only the first two bounds are used.
                JsonObject a = bounds.get(0).getAsJsonObject();
                JsonObject b = bounds.get(1).getAsJsonObject();
                c.doorway(a.get("x").getAsDouble() - ox, a.get("y").getAsDouble() - oy,
                        b.get("x").getAsDouble() - ox, b.get("y").getAsDouble() - oy, WOODEN_DOOR, false);
            }
        }
        // The walls enclose the rooms: whatever the map edge cannot reach is floor.
        c.floorEnclosed();
        return c.build("Universal VTT", List.of());
    }

    // ─── Dungeon Scrawl ──────────────────────────────────────────────────────────────────────

    static Result fromDungeonScrawl(JsonObject root, int scale) {
        JsonObject document = root.getAsJsonObject("state").getAsJsonObject("document");
        JsonObject nodes = document.getAsJsonObject("nodes");
        JsonObject geometry = root.getAsJsonObject("data").getAsJsonObject("geometry");

        // The grid cell size (the geometry is in drawing units): taken from the page.
        double cell = 36;
        // The dungeon shapes of the templates and the geometries whose parent is a door.
        List<String> dungeonShapes = new ArrayList<>();
        List<String> doorGeometries = new ArrayList<>();
        for (var entry : nodes.entrySet()) {
            JsonObject n = entry.getValue().getAsJsonObject();
            String type = n.get("type").getAsString();
            if (type.equals("PAGE") && n.has("grid")) {
                cell = n.getAsJsonObject("grid").get("cellDiameter").getAsDouble();
            } else if (type.equals("TEMPLATE") && n.has("template")) {
                String shape = n.getAsJsonObject("template").get("dungeonShape").getAsString();
                // A template names a shape node; its geometryId is what the geometry table is
                // keyed by.
                if (nodes.has(shape)) dungeonShapes.add(nodes.getAsJsonObject(shape).get("geometryId").getAsString());
            } else if (type.equals("GEOMETRY") && n.has("parentId")) {
                String parentId = n.get("parentId").getAsString();
                if (nodes.has(parentId)) {
                    JsonObject parent = nodes.getAsJsonObject(parentId);
                    if (parent.has("kind") && "door".equals(parent.get("kind").getAsString())) {
                        doorGeometries.add(n.get("geometryId").getAsString());
                    }
                }
            }
        }
        // Walls and floor come from the dungeon shapes: the polygons' edges and the polylines are
        // walls, the inside of the polygons is floor.
        List<double[][]> shapePolygons = new ArrayList<>(), shapeLines = new ArrayList<>();
        for (String g : dungeonShapes) collect(geometry.getAsJsonObject(g), cell, shapePolygons, shapeLines);
        // Without a polygon the bounding box below would stay at infinities.
        if (shapePolygons.isEmpty()) throw new IllegalArgumentException("the Dungeon Scrawl map has no dungeon shape");
        // The bounding box of the polygons becomes the canvas, its top-left corner the origin.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[][] ring : shapePolygons) for (double[] p : ring) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        // Only the polygons set the canvas; polylines or doors beyond them are clamped to the
        // edge.
        Canvas c = new Canvas(maxX - minX, maxY - minY, scale);
        c.floorInside(shapePolygons, minX, minY);
        for (double[][] ring : shapePolygons) {
            for (int i = 0; i < ring.length; i++) {
                // The modulo adds the closing edge from the last point back to the first.
                double[] a = ring[i], b = ring[(i + 1) % ring.length];
                c.wall(a[0] - minX, a[1] - minY, b[0] - minX, b[1] - minY);
            }
        }
        for (double[][] line : shapeLines) {
            for (int i = 0; i + 1 < line.length; i++) {
                c.wall(line[i][0] - minX, line[i][1] - minY, line[i + 1][0] - minX, line[i + 1][1] - minY);
            }
        }
        // The doors: their polylines are walls; every ring is a doorway along the longer side of its
        // bounding box, through the box's middle.
        for (String dg : doorGeometries) {
            if (!geometry.has(dg)) continue;
            List<double[][]> rings = new ArrayList<>(), lines = new ArrayList<>();
            collect(geometry.getAsJsonObject(dg), cell, rings, lines);
            for (double[][] line : lines) {
                for (int i = 0; i + 1 < line.length; i++) {
                    c.wall(line[i][0] - minX, line[i][1] - minY, line[i + 1][0] - minX, line[i + 1][1] - minY);
                }
            }
            for (double[][] ring : rings) {
                double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
                for (double[] p : ring) {
                    x0 = Math.min(x0, p[0]); y0 = Math.min(y0, p[1]);
                    x1 = Math.max(x1, p[0]); y1 = Math.max(y1, p[1]);
                }
                double mx = (x0 + x1) / 2 - minX, my = (y0 + y1) / 2 - minY;
                // A square box counts as horizontal.
                if (x1 - x0 >= y1 - y0) {
                    c.doorway(x0 - minX, my, x1 - minX, my, WOODEN_DOOR, false);
                } else {
                    c.doorway(mx, y0 - minY, mx, y1 - minY, WOODEN_DOOR, false);
                }
            }
        }
        return c.build("Dungeon Scrawl", List.of());
    }

    /** Gathers a geometry's polygons and polylines (in squares), by ring. */
    private static void collect(JsonObject geometry, double cell, List<double[][]> polygons, List<double[][]> polylines) {
        if (geometry.has("polygons")) {
            for (JsonElement poly : geometry.getAsJsonArray("polygons")) {
                // One ring is the outline, the others are holes/inner masses: all of them are edges.
                for (JsonElement ring : poly.getAsJsonArray()) {
                    // Coordinates are divided by the cell size to get squares.
                    polygons.add(points(ring.getAsJsonArray(), cell));
                }
            }
        }
        if (geometry.has("polylines")) {
            for (JsonElement line : geometry.getAsJsonArray("polylines")) polylines.add(points(line.getAsJsonArray(), cell));
        }
    }

    private static double[][] points(JsonArray coords, double cell) {
        double[][] p = new double[coords.size()][];
        for (int i = 0; i < coords.size(); i++) {
            JsonArray pt = coords.get(i).getAsJsonArray();
            p[i] = new double[] { pt.get(0).getAsDouble() / cell, pt.get(1).getAsDouble() / cell };
        }
        return p;
    }

    // ─── Canvas ──────────────────────────────────────────────────────────────────────────────

    /**
     * Grid in construction: coordinates in SQUARES come in, {@code scale} blocks per square go out.
     * Points outside the canvas are clamped to its edge.
     */
    private static final class Canvas {
        final int scale, width, height;
        final boolean[][] floor, wall, stairs;
        final Direction[][] doorFacing;
        final ResourceLocation[][] doorBlock;

        Canvas(double mapW, double mapH, int scale) {
            this.scale = scale;
            // One extra block on the far edge: the wall segments of a rectangle on the last square
            // would be left open otherwise.
            this.width = (int) Math.ceil(mapW * scale) + 1;
            this.height = (int) Math.ceil(mapH * scale) + 1;
            // Checked before any array is allocated, so an oversized map fails without the
            // allocation.
            if (width > MAX_SIDE || height > MAX_SIDE) {
                throw new IllegalArgumentException("the map would be " + width + " x " + height
                        + " blocks (max " + MAX_SIDE + "): use a smaller scale");
            }
            this.floor = new boolean[height][width];
            this.wall = new boolean[height][width];
            this.stairs = new boolean[height][width];
            this.doorFacing = new Direction[height][width];
            this.doorBlock = new ResourceLocation[height][width];
        }

        /** Block coordinate of a point in squares: its square, clamped to the canvas. */
        int block(double squares, int size) {
            // The 1e-6 keeps a product landing a hair below an integer, such as 2.9999999, on
            // block 3 and not block 2.
            return Math.max(0, Math.min(size - 1, (int) Math.floor(squares * scale + 1e-6)));
        }

        void fillSquare(int cx, int cy) {
            for (int y = cy * scale; y < (cy + 1) * scale && y < height; y++) {
                // Squares reaching past the canvas are cut at its edge.
                for (int x = cx * scale; x < (cx + 1) * scale && x < width; x++) floor[y][x] = true;
            }
        }

        /** A wall segment, in squares: blocks along the way (dense enough to catch diagonals). */
        void wall(double x1, double y1, double x2, double y2) {
            double len = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) * scale;
            // About two samples per block along the longer axis, so no block on a diagonal is
            // skipped. A segment from (0,0) to (2,1) at scale 3 has len 6 and 13 steps, so it
            // takes 14 samples.
            int steps = (int) Math.ceil(len * 2) + 1;
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                int x = block(x1 + (x2 - x1) * t, width);
                int y = block(y1 + (y2 - y1) * t, height);
                wall[y][x] = true;
            }
        }

        /** A wall segment where there is a door: hidden (secret) ones stay plain wall. */
        void doorway(double x1, double y1, double x2, double y2, ResourceLocation block, boolean hidden) {
            // The wall is drawn first, so the door block is also a wall block and build() must
            // check doors before walls.
            wall(x1, y1, x2, y2);
            if (hidden) return;
            int bx = block((x1 + x2) / 2, width);
            int by = block((y1 + y2) / 2, height);
            // The door sits at the middle and faces across the longer span of the segment.
            doorFacing[by][bx] = Math.abs(x2 - x1) >= Math.abs(y2 - y1) ? Direction.NORTH : Direction.EAST;
            doorBlock[by][bx] = block;
        }

        void stairs(double sx, double sy) {
            stairs[block(sy, height)][block(sx, width)] = true;
        }

        /**
         * Walls without an opening (Universal VTT tracing): everything the map edge cannot reach
         * through free blocks is floor. When the map has doors, floor regions that touch no door
         * are removed again.
         */
        void floorEnclosed() {
            boolean[][] outside = new boolean[height][width];
            ArrayDeque<int[]> queue = new ArrayDeque<>();
            // Every border block seeds the flood; corners are queued twice, and the outside check
            // drops the repeat.
            for (int x = 0; x < width; x++) { queue.add(new int[] { x, 0 }); queue.add(new int[] { x, height - 1 }); }
            for (int y = 0; y < height; y++) { queue.add(new int[] { 0, y }); queue.add(new int[] { width - 1, y }); }
            while (!queue.isEmpty()) {
                int[] p = queue.poll();
                int x = p[0], y = p[1];
                // Door blocks stop the flood like walls, so the outside cannot leak through a
                // doorway.
                if (x < 0 || y < 0 || x >= width || y >= height || outside[y][x] || wall[y][x] || doorFacing[y][x] != null) continue;
                outside[y][x] = true;
                queue.add(new int[] { x + 1, y }); queue.add(new int[] { x - 1, y });
                queue.add(new int[] { x, y + 1 }); queue.add(new int[] { x, y - 1 });
            }
            for (int y = 0; y < height; y++) {
                // Floor is whatever the edge could not reach, minus the walls themselves.
                for (int x = 0; x < width; x++) floor[y][x] = !outside[y][x] && !wall[y][x];
            }
            // Without any door every enclosed region stays floor.
            boolean anyDoor = false;
            for (Direction[] row : doorFacing) for (Direction d : row) anyDoor |= d != null;
            if (!anyDoor) return;
            boolean[][] seen = new boolean[height][width];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (!floor[y][x] || seen[y][x]) continue;
                    List<int[]> area = new ArrayList<>();
                    boolean connectedToDoor = false;
                    // The queue is empty again after the first flood, so it is reused here.
                    queue.add(new int[] { x, y }); seen[y][x] = true;
                    while (!queue.isEmpty()) {
                        int[] q = queue.poll();
                        area.add(q);
                        for (int[] n : new int[][] { { q[0] + 1, q[1] }, { q[0] - 1, q[1] }, { q[0], q[1] + 1 }, { q[0], q[1] - 1 } }) {
                            if (n[0] < 0 || n[1] < 0 || n[0] >= width || n[1] >= height) continue;
                            // Door blocks are not floor, so reaching one only marks the region as
                            // connected; the flood does not pass through it.
                            if (doorFacing[n[1]][n[0]] != null) connectedToDoor = true;
                            else if (floor[n[1]][n[0]] && !seen[n[1]][n[0]]) { seen[n[1]][n[0]] = true; queue.add(n); }
                        }
                    }
                    // A sealed region no door opens onto becomes non-floor.
                    if (!connectedToDoor) for (int[] s : area) floor[s[1]][s[0]] = false;
                }
            }
        }

        /**
         * Even-odd fill over all rings together: a block is floor when its centre, shifted by
         * {@code minX, minZ} into the rings' coordinates, lies inside.
         */
        void floorInside(List<double[][]> rings, double minX, double minZ) {
            for (int by = 0; by < height; by++) {
                double y = (by + 0.5) / scale + minZ;
                for (int bx = 0; bx < width; bx++) {
                    double x = (bx + 0.5) / scale + minX;
                    boolean in = false;
                    for (double[][] ring : rings) {
                        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                            // This test already skips horizontal edges, so the division below
                            // never divides by zero.
                            if (((ring[i][1] > y) != (ring[j][1] > y))
                                    && (x < (ring[j][0] - ring[i][0]) * (y - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0])) in = !in;
                        }
                    }
                    floor[by][bx] = in;
                }
            }
        }

        /** Turns the canvas into cells: walls and empty blocks only become WALL next to floor. */
        Result build(String format, List<GridToStructure.Note> notes) {
            GridToStructure.Cell[][] grid = new GridToStructure.Cell[height][width];
            GridToStructure.CellOptions[][] options = new GridToStructure.CellOptions[height][width];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    GridToStructure.Cell cell;
                    // Priority is door, wall, stairs, floor, then empty. A stairs mark on a wall
                    // or door block is lost.
                    if (doorFacing[y][x] != null) {
                        cell = GridToStructure.Cell.DOOR;
                        // Only door cells get options; every other entry stays null.
                        options[y][x] = new GridToStructure.CellOptions(doorBlock[y][x], null, null, doorFacing[y][x]);
                    } else if (wall[y][x]) {
                        // Wall blocks with no floor nearby become EMPTY, so tracing lines out in
                        // the void leave nothing behind.
                        cell = touchesFloor(x, y) ? GridToStructure.Cell.WALL : GridToStructure.Cell.EMPTY;
                    } else if (stairs[y][x]) {
                        cell = GridToStructure.Cell.STAIRS;
                    } else if (floor[y][x]) {
                        cell = GridToStructure.Cell.FLOOR;
                    } else {
                        // Empty blocks next to floor become WALL, which seals the edge of any
                        // floor not already walled.
                        cell = touchesFloor(x, y) ? GridToStructure.Cell.WALL : GridToStructure.Cell.EMPTY;
                    }
                    grid[y][x] = cell;
                }
            }
            return new Result(grid, options, format, notes);
        }

        /** Whether a floor block that is not wall lies in the 3x3 around the block. */
        private boolean touchesFloor(int x, int y) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    // Diagonals count, so the outer corners of a room get a wall as well.
                    if (nx >= 0 && ny >= 0 && nx < width && ny < height && floor[ny][nx] && !wall[ny][nx]) return true;
                }
            }
            return false;
        }
    }
}
