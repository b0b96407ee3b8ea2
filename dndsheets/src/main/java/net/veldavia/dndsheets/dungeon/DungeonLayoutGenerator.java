package net.veldavia.dndsheets.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Generates a whole dungeon layout procedurally: room planning, shape stamping, graph-based
 * corridors, theme prefabs and prop placement. The result is a grid in the same form as an
 * imported hand-drawn map.
 */
public final class DungeonLayoutGenerator {

    /** Cap on either grid dimension. */
    public static final int MAX_SIDE = 160;

    private DungeonLayoutGenerator() {}

    /** Rough dungeon scale: how many rooms. */
    public enum Size {
        SMALL(5, 7), MEDIUM(8, 12), LARGE(13, 18);

        public final int minRooms;
        public final int maxRooms;

        Size(int minRooms, int maxRooms) {
            this.minRooms = minRooms;
            this.maxRooms = maxRooms;
        }
    }

    /** What a room is for — drives where bosses, chests and entrances go. */
    public enum RoomKind { ENTRANCE, ROOM, BOSS, TREASURE }

    /** Bounds of a room in final grid coordinates (inclusive). */
    public record Room(int minX, int minZ, int maxX, int maxZ, RoomKind kind) {}

    /** A hand-drawn room the generator may reuse instead of a procedural shape. */
    public record TemplateRoom(String name, GridToStructure.Cell[][] grid,
                               GridToStructure.CellOptions[][] options, Set<RoomKind> tags) {}

    /** The finished layout, in the same form as an imported map. */
    public record Layout(DungeonMapImporter.Result result, List<Room> rooms, long seed) {}

    private static final int MARGIN = 3;   // free cells around the layout for the build
    private static final int BORDER = 3;   // minimum spacing between rooms
    private static final int ATTEMPTS = 5; // retries, each with the next seed
    private static final double LOOP_CHANCE = 0.15;
    private static final double TEMPLATE_CHANCE = 0.5;

    /**
     * DIRS are north, east, south and west, with negative z as north to match direction(). This
     * order decides ties when doorways are picked.
     */
    private static final int[][] DIRS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

    /** Generates a valid layout, re-rolling deterministically if an attempt is unusable. */
    public static Layout generate(DungeonStyle style, Size size, long seed, List<TemplateRoom> templates) {
        Layout last = null;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            // Attempts use seed, seed+1, and so on. If all five fail valid, the last layout is
            // returned anyway.
            Layout layout = new Build(style, size, seed + attempt, templates).run();
            if (valid(layout, size)) return layout;
            last = layout;
        }
        return last;
    }

    /** A layout is usable when it fits, has its entrance and boss, and every room connects. */
    static boolean valid(Layout layout, Size size) {
        var grid = layout.result().grid();
        if (grid.length > MAX_SIDE || grid[0].length > MAX_SIDE) return false;
        if (layout.rooms().size() < size.minRooms) return false;
        long treasure = layout.rooms().stream().filter(r -> r.kind() == RoomKind.TREASURE).count();
        boolean boss = layout.rooms().stream().anyMatch(r -> r.kind() == RoomKind.BOSS);
        // SMALL needs neither boss nor treasure. MEDIUM needs a boss and one treasure, LARGE a
        // boss and two.
        if (size != Size.SMALL && (!boss || treasure < (size == Size.LARGE ? 2 : 1))) return false;
        if (count(grid, GridToStructure.Cell.START) != 1) return false;
        return allReachable(layout.result(), layout.rooms());
    }

    /** {@code true} when every room has at least one floor cell reachable from the start cell. */
    public static boolean allReachable(DungeonMapImporter.Result result, List<Room> rooms) {
        boolean[][] seen = reach(result.grid());
        if (seen == null) return false;
        // A room counts as reached only through a reached FLOOR cell inside its rect; doors alone
        // do not count.
        for (Room room : rooms) {
            boolean any = false;
            for (int z = room.minZ(); z <= room.maxZ() && !any; z++)
                for (int x = room.minX(); x <= room.maxX() && !any; x++)
                    any = seen[z][x] && result.grid()[z][x] == GridToStructure.Cell.FLOOR;
            if (!any) return false;
        }
        return true;
    }

    /** Floor cells nothing can walk to (-1 when there is no start at all). */
    public static int unreachableFloors(GridToStructure.Cell[][] grid) {
        boolean[][] seen = reach(grid);
        if (seen == null) return -1;
        int n = 0;
        for (int z = 0; z < grid.length; z++)
            for (int x = 0; x < grid[z].length; x++)
                if (grid[z][x] == GridToStructure.Cell.FLOOR && !seen[z][x]) n++;
        return n;
    }

    /**
     * Searches from every START cell at once, stepping onto DOOR, STAIRS and START as well as
     * FLOOR. Returns null when there is no START.
     */
    private static boolean[][] reach(GridToStructure.Cell[][] grid) {
        boolean[][] seen = new boolean[grid.length][grid[0].length];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int z = 0; z < grid.length; z++)
            for (int x = 0; x < grid[z].length; x++)
                if (grid[z][x] == GridToStructure.Cell.START) {
                    seen[z][x] = true;
                    queue.add(new int[]{x, z});
                }
        if (queue.isEmpty()) return null;
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            for (int[] d : DIRS) {
                int x = at[0] + d[0];
                int z = at[1] + d[1];
                if (z < 0 || z >= grid.length || x < 0 || x >= grid[z].length || seen[z][x]) continue;
                if (!walkable(grid[z][x])) continue;
                seen[z][x] = true;
                queue.add(new int[]{x, z});
            }
        }
        return seen;
    }

    private static boolean walkable(GridToStructure.Cell cell) {
        return cell == GridToStructure.Cell.FLOOR || cell == GridToStructure.Cell.DOOR
                || cell == GridToStructure.Cell.STAIRS || cell == GridToStructure.Cell.START;
    }

    static int count(GridToStructure.Cell[][] grid, GridToStructure.Cell cell) {
        int n = 0;
        for (var row : grid) for (var c : row) if (c == cell) n++;
        return n;
    }

    /** One generation attempt in progress. */
    private static final class Build {
        final DungeonStyle style;
        final Size size;
        final long seed;
        final List<TemplateRoom> templates;
        final Random random;

        /**
         * kinds, rects, sources and shapes are parallel lists indexed by room. Index 0 is always
         * the entrance, because the first place call has nothing to collide with and never fails.
         */
        final List<RoomKind> kinds = new ArrayList<>();
        final List<int[]> rects = new ArrayList<>();          // room rects [minX,minZ,maxX,maxZ]
        final List<TemplateRoom> sources = new ArrayList<>(); // non-null for hand-drawn rooms
        final List<DungeonShapes.Shape> shapes = new ArrayList<>();
        final List<int[]> edges = new ArrayList<>();          // room index pairs

        GridToStructure.Cell[][] grid;
        GridToStructure.CellOptions[][] options;
        int[][] owner; // room index per cell, -1 outside every room

        Build(DungeonStyle style, Size size, long seed, List<TemplateRoom> templates) {
            this.style = style;
            this.size = size;
            this.seed = seed;
            this.templates = templates != null ? templates : List.of();
            this.random = new Random(seed);
        }

        /**
         * Every random draw comes from one Random seeded per attempt, in this fixed order, so a
         * seed always yields the same layout. Adding, removing or reordering a draw anywhere
         * changes every later room.
         */
        Layout run() {
            plan();
            normalize();
            for (int i = 0; i < rects.size(); i++) stampRoom(i);
            // Corridors need the stamped walls and the owner map. They run before placeEntrance so
            // its clearance test already sees corridor floor.
            for (int[] edge : edges) corridor(edge[0], edge[1]);
            placeEntrance();
            DungeonShapes.closeWalls(grid);
            // furnish measures cut-off floor from START, so it must follow placeEntrance.
            // dressWalls runs last so it sees every wall cell.
            for (int i = 0; i < rects.size(); i++) furnish(i);
            dressWalls();

            List<Room> rooms = new ArrayList<>();
            for (int i = 0; i < rects.size(); i++) {
                int[] r = rects.get(i);
                rooms.add(new Room(r[0], r[1], r[2], r[3], kinds.get(i)));
            }
            return new Layout(new DungeonMapImporter.Result(grid, options, "generated", List.of()),
                    List.copyOf(rooms), seed);
        }

        /** Rolls the rooms and how they connect (a tree over the rooms, plus extra loops). */
        void plan() {
            // Uniform over minRooms..maxRooms; MEDIUM gives 8 to 12.
            int count = size.minRooms + random.nextInt(size.maxRooms - size.minRooms + 1);
            boolean hasBoss = size != Size.SMALL;
            RoomKind[] planned = new RoomKind[count];
            java.util.Arrays.fill(planned, RoomKind.ROOM);
            planned[0] = RoomKind.ENTRANCE;
            if (hasBoss) planned[count - 1] = RoomKind.BOSS;
            List<Integer> middle = new ArrayList<>();
            // Treasure comes from the rooms between entrance and boss, which in SMALL is every
            // room after the entrance.
            for (int i = 1; i < (hasBoss ? count - 1 : count); i++) middle.add(i);
            Collections.shuffle(middle, random);
            for (int i = 0; i < Math.min(middle.size(), size == Size.LARGE ? 2 : 1); i++)
                planned[middle.get(i)] = RoomKind.TREASURE;

            for (int i = 0; i < count; i++) {
                if (planned[i] == RoomKind.BOSS) continue; // placed last so it goes far from the door
                place(planned[i], false);
            }
            addLoops();
            // The boss is placed only after addLoops, so no loop edge ever reaches it. Its single
            // edge goes to a parent taken from the rooms farthest from the entrance, counted in
            // edges with loops included.
            if (hasBoss) place(RoomKind.BOSS, true);
        }

        /** Places one room attached to an existing one; farthest = boss/deep placement. */
        void place(RoomKind kind, boolean farthest) {
            TemplateRoom template = pickTemplate(kind);
            DungeonShapes.Shape shape = null;
            int w;
            int d;
            if (template != null) {
                w = template.grid()[0].length;
                d = template.grid().length;
            } else {
                shape = style.shapes().get(random.nextInt(style.shapes().size()));
                w = style.minWidth() + random.nextInt(style.maxWidth() - style.minWidth() + 1);
                d = style.minDepth() + random.nextInt(style.maxDepth() - style.minDepth() + 1);
            }
            int parent = -1;
            int[] rect = null;
            if (rects.isEmpty()) {
                rect = new int[]{0, 0, w - 1, d - 1};
            } else {
                List<Integer> parents = farthest ? byDistanceFromEntrance() : null;
                for (int tryNo = 0; tryNo < 60 && rect == null; tryNo++) {
                    // Deep placement gives each of the five farthest rooms 12 tries in turn (60 /
                    // 12). With fewer rooms the index clamps, and the nearest room gets the
                    // remaining tries.
                    parent = farthest
                            ? parents.get(Math.min(parents.size() - 1, tryNo / 12))
                            : random.nextInt(rects.size());
                    rect = beside(rects.get(parent), w, d);
                }
            }
            // A skipped room shifts later rooms down one index, so the count can fall below
            // minRooms and a planned treasure or boss can go missing. valid rejects such attempts.
            if (rect == null) return; // no free spot found: the room is skipped
            if (parent >= 0) edges.add(new int[]{parent, rects.size()});
            kinds.add(kind);
            rects.add(rect);
            sources.add(template);
            shapes.add(shape);
        }

        TemplateRoom pickTemplate(RoomKind kind) {
            List<TemplateRoom> fitting = new ArrayList<>();
            for (TemplateRoom t : templates) {
                if (t.grid().length < 3 || t.grid().length > 40 || t.grid()[0].length < 3
                        || t.grid()[0].length > 40) continue; // only templates 3 to 40 cells per side
                if (t.tags().contains(kind) || (t.tags().isEmpty() && kind == RoomKind.ROOM))
                    fitting.add(t);
            }
            // nextDouble is drawn only when some template fits, so supplying templates shifts the
            // random stream even for rooms that end up procedural.
            if (fitting.isEmpty() || random.nextDouble() >= DungeonLayoutGenerator.TEMPLATE_CHANCE)
                return null;
            return fitting.get(random.nextInt(fitting.size()));
        }

        /** A rectangle on a random side of {@code of}, or null when it comes too close to another room. */
        int[] beside(int[] of, int w, int d) {
            int side = random.nextInt(4);
            int gap = 4 + random.nextInt(5); // corridor length between rooms
            // The sideways offset always overlaps the parent's centre line. With w 7, x runs from
            // cx-6 to cx and the room spans x..x+6, so it covers cx; with an even w it covers
            // cx-1.
            int cx = (of[0] + of[2]) / 2;
            int cz = (of[1] + of[3]) / 2;
            int x;
            int z;
            switch (side) {
                // Sides 0 to 3 are north, east, south and west of the parent. The gap of 4 to 8
                // empty rows or columns exceeds BORDER, so the parent itself never rejects the
                // spot.
                case 0 -> { x = cx - w / 2 + random.nextInt(w) - w / 2; z = of[1] - gap - d; }
                case 1 -> { x = of[2] + 1 + gap; z = cz - d / 2 + random.nextInt(d) - d / 2; }
                case 2 -> { x = cx - w / 2 + random.nextInt(w) - w / 2; z = of[3] + 1 + gap; }
                default -> { x = of[0] - gap - w; z = cz - d / 2 + random.nextInt(d) - d / 2; }
            }
            int[] rect = {x, z, x + w - 1, z + d - 1};
            // Rejects the spot unless at least BORDER empty cells separate it from every placed
            // room along x or z. With a room ending at x 10, a start at x 13 is too close and x 14
            // is allowed.
            for (int[] other : rects)
                if (rect[0] <= other[2] + BORDER && rect[2] >= other[0] - BORDER
                        && rect[1] <= other[3] + BORDER && rect[3] >= other[1] - BORDER)
                    return null;
            return rect;
        }

        /** Occasionally connects a room to a near neighbour so the dungeon is not a pure tree. */
        void addLoops() {
            for (int a = 0; a < rects.size(); a++)
                for (int b = a + 1; b < rects.size(); b++) {
                    // gapBetween is the larger axis distance between facing edges, so rooms at x
                    // 0..5 and 12..17 give 7. Pairs not already joined and at most 10 apart each
                    // get a 15% chance of an extra edge.
                    if (joined(a, b) || gapBetween(rects.get(a), rects.get(b)) > 10) continue;
                    if (random.nextDouble() < LOOP_CHANCE) edges.add(new int[]{a, b});
                }
        }

        boolean joined(int a, int b) {
            for (int[] e : edges)
                if ((e[0] == a && e[1] == b) || (e[0] == b && e[1] == a)) return true;
            return false;
        }

        static int gapBetween(int[] a, int[] b) {
            int dx = Math.max(0, Math.max(a[0] - b[2], b[0] - a[2]));
            int dz = Math.max(0, Math.max(a[1] - b[3], b[1] - a[3]));
            return Math.max(dx, dz);
        }

        /** Rooms ordered far-to-near from the entrance, for boss placement. */
        List<Integer> byDistanceFromEntrance() {
            int[] dist = new int[rects.size()];
            java.util.Arrays.fill(dist, Integer.MAX_VALUE);
            dist[0] = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(0));
            while (!queue.isEmpty()) {
                int at = queue.poll();
                for (int[] e : edges) {
                    int next = e[0] == at ? e[1] : (e[1] == at ? e[0] : -1);
                    if (next >= 0 && dist[next] == Integer.MAX_VALUE) {
                        dist[next] = dist[at] + 1;
                        queue.add(next);
                    }
                }
            }
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < rects.size(); i++) order.add(i);
            order.sort((a, b) -> Integer.compare(dist[b], dist[a]));
            return order;
        }

        /** Shifts in-progress coordinates so the layout keeps MARGIN free cells around it, and allocates the grid. */
        void normalize() {
            // Coordinates from place can be negative. The shift puts the smallest x and z at
            // MARGIN; rooms spanning x -12..20 give width 33 + 6 = 39. MAX_SIDE is checked only in
            // valid.
            int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (int[] r : rects) {
                minX = Math.min(minX, r[0]); minZ = Math.min(minZ, r[1]);
                maxX = Math.max(maxX, r[2]); maxZ = Math.max(maxZ, r[3]);
            }
            for (int[] r : rects) {
                r[0] += MARGIN - minX; r[2] += MARGIN - minX;
                r[1] += MARGIN - minZ; r[3] += MARGIN - minZ;
            }
            int width = maxX - minX + 1 + 2 * MARGIN;
            int depth = maxZ - minZ + 1 + 2 * MARGIN;
            grid = new GridToStructure.Cell[depth][width];
            options = new GridToStructure.CellOptions[depth][width];
            owner = new int[depth][width];
            for (int z = 0; z < depth; z++) {
                java.util.Arrays.fill(grid[z], GridToStructure.Cell.EMPTY);
                java.util.Arrays.fill(options[z], GridToStructure.CellOptions.EMPTY);
                java.util.Arrays.fill(owner[z], -1);
            }
        }

        void stampRoom(int i) {
            int[] r = rects.get(i);
            TemplateRoom template = sources.get(i);
            if (template != null) {
                for (int z = 0; z < template.grid().length; z++)
                    for (int x = 0; x < template.grid()[z].length; x++) {
                        if (template.grid()[z][x] == GridToStructure.Cell.EMPTY) continue;
                        // EMPTY template cells leave the grid untouched. Null options, or a null
                        // entry, become CellOptions.EMPTY.
                        grid[r[1] + z][r[0] + x] = template.grid()[z][x];
                        var o = template.options() != null ? template.options()[z][x] : null;
                        options[r[1] + z][r[0] + x] = o != null ? o : GridToStructure.CellOptions.EMPTY;
                    }
            } else {
                DungeonShapes.stamp(shapes.get(i), grid, r[0], r[1], r[2], r[3]);
                if (style.rough()) DungeonShapes.roughen(grid, random, r[0], r[1], r[2], r[3]);
            }
            // Claims filled cells of the rect plus a one-cell ring around it. A cell already owned
            // keeps its owner, so lower-indexed rooms win overlaps. doorToward and placeEntrance
            // scan this same ring.
            for (int z = r[1] - 1; z <= r[3] + 1; z++)
                for (int x = r[0] - 1; x <= r[2] + 1; x++)
                    if (inside(x, z) && grid[z][x] != GridToStructure.Cell.EMPTY && owner[z][x] < 0)
                        owner[z][x] = i;
        }

        /** Carves a door + simple-routed corridor between two connected rooms. */
        void corridor(int a, int b) {
            int[] ra = rects.get(a);
            int[] rb = rects.get(b);
            // doorA is a's doorway nearest b's centre, and doorB is then aimed at the cell just
            // outside doorA. If either room has no usable doorway, this edge gets no corridor and
            // the reachability check in valid decides the attempt.
            int[] doorA = doorToward(a, (rb[0] + rb[2]) / 2, (rb[1] + rb[3]) / 2);
            if (doorA == null) return;
            int[] doorB = doorToward(b, doorA[0] + doorA[2], doorA[1] + doorA[3]);
            if (doorB == null) return;
            makeDoor(doorA[0], doorA[1], doorA[2], doorA[3]);
            makeDoor(doorB[0], doorB[1], doorB[2], doorB[3]);
            // Route: out one cell, an L to the other door's outside, then in.
            int ax = doorA[0] + doorA[2], az = doorA[1] + doorA[3]; // outside cell A
            int bx = doorB[0] + doorB[2], bz = doorB[1] + doorB[3]; // outside cell B
            if (doorA[2] != 0) { // A exits horizontally: bend along X first, then Z
                leg(ax, az, bx, az, true);
                leg(bx, az, bx, bz, false);
            } else {
                leg(ax, az, ax, bz, false);
                leg(ax, bz, bx, bz, true);
            }
        }

        /** Carves a straight floor leg, 2 cells wide, or 3 when the style's corridor width is 3. */
        void leg(int x0, int z0, int x1, int z1, boolean alongX) {
            // Both endpoints are carved, so the two legs of an L share their corner cell. Offsets
            // run 0..1 for width 2 or -1..1 for width 3, so a 2-wide leg widens only toward the
            // positive side of its centre line.
            int steps = Math.abs(x1 - x0) + Math.abs(z1 - z0);
            int sx = Integer.signum(x1 - x0);
            int sz = Integer.signum(z1 - z0);
            int from = style.corridorWidth() == 3 ? -1 : 0;
            int to = 1;
            for (int s = 0; s <= steps; s++)
                for (int o = from; o <= to; o++) {
                    int x = alongX ? x0 + sx * s : x0 + sx * s + o;
                    int z = alongX ? z0 + sz * s + o : z0 + sz * s;
                    if (!inside(x, z)) continue;
                    // Room-owned cells are never widened into, and only the centre line may open a
                    // wall. Unowned non-empty cells are left as they are, so crossing corridors
                    // merge.
                    if (owner[z][x] >= 0) {
                        // The leg's centre line crosses a room's wall: a door on an outer wall,
                        // plain floor on an inner one.
                        if (o == 0 && grid[z][x] == GridToStructure.Cell.WALL) {
                            if (outerWall(x, z)) makeDoor(x, z, alongX ? sx : 0, alongX ? 0 : sz);
                            else grid[z][x] = GridToStructure.Cell.FLOOR;
                        }
                        continue;
                    }
                    if (grid[z][x] == GridToStructure.Cell.EMPTY) grid[z][x] = GridToStructure.Cell.FLOOR;
                }
        }

        /**
         * A wall is outer when a 4-neighbour is off the grid or has a different owner, including
         * -1 for corridor space.
         */
        boolean outerWall(int x, int z) {
            for (int[] d : DIRS) {
                int nx = x + d[0], nz = z + d[1];
                if (!inside(nx, nz) || owner[nz][nx] != owner[z][x]) return true;
            }
            return false;
        }

        void makeDoor(int x, int z, int dx, int dz) {
            // An existing door keeps the block and facing given by the corridor that made it.
            if (grid[z][x] == GridToStructure.Cell.DOOR) return; // already punched
            grid[z][x] = GridToStructure.Cell.DOOR;
            // With archOnly no roll is drawn. Otherwise the style's door block is used with
            // probability doorChance, and the opening gets no block otherwise.
            ResourceLocation block = style.archOnly() || random.nextDouble() >= style.doorChance()
                    ? null : style.door();
            options[z][x] = new GridToStructure.CellOptions(block, null, null, direction(dx, dz));
        }

        /** {blockX, blockZ, nx, nz} of the room's nearest outward doorway to a target point. */
        int[] doorToward(int i, int tx, int tz) {
            int[] r = rects.get(i);
            int[] best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int z = r[1] - 1; z <= r[3] + 1; z++)
                for (int x = r[0] - 1; x <= r[2] + 1; x++) {
                    if (!inside(x, z) || owner[z][x] != i) continue;
                    if (grid[z][x] != GridToStructure.Cell.WALL && grid[z][x] != GridToStructure.Cell.DOOR)
                        continue; // doors placed by earlier corridors stay valid attachments
                    for (int[] d : DIRS) {
                        if (!doorway(i, x, z, d[0], d[1])) continue;
                        int distance = Math.abs(x + d[0] - tx) + Math.abs(z + d[1] - tz);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = new int[]{x, z, d[0], d[1]};
                        }
                    }
                }
            return best;
        }

        /** A wall cell is an opening when inside-the-room, outside free, and flanked by this room's walls. */
        boolean doorway(int i, int x, int z, int dx, int dz) {
            // The perpendicular swaps axes. For an east opening (dx 1, dz 0) the flanks are (x,
            // z+1) and (x, z-1), and both must be walls of this room, so a corner never becomes a
            // door. The outside may be corridor FLOOR but not part of any room.
            int ix = x - dx, iz = z - dz, ox = x + dx, oz = z + dz;
            if (!inside(ix, iz) || !inside(ox, oz)) return false;
            if (grid[iz][ix] != GridToStructure.Cell.FLOOR || owner[iz][ix] != i) return false;
            if (owner[oz][ox] >= 0) return false; // outside must not itself be a room
            if (grid[oz][ox] != GridToStructure.Cell.EMPTY && grid[oz][ox] != GridToStructure.Cell.FLOOR)
                return false;
            int px = dz, pz = dx;
            return isWallOf(i, x + px, z + pz) && isWallOf(i, x - px, z - pz);
        }

        boolean isWallOf(int i, int x, int z) {
            return inside(x, z) && owner[z][x] == i && grid[z][x] == GridToStructure.Cell.WALL;
        }

        /** One entrance on the first room's wall, at the doorway closest to the grid edge it faces. */
        void placeEntrance() {
            int[] best = null;
            int bestDistance = Integer.MAX_VALUE;
            int[] r = rects.get(0);
            for (int z = r[1] - 1; z <= r[3] + 1; z++)
                for (int x = r[0] - 1; x <= r[2] + 1; x++) {
                    if (!isWallOf(0, x, z)) continue;
                    for (int[] d : DIRS) {
                        if (!doorway(0, x, z, d[0], d[1])) continue;
                        if (!clearOutside(x, z, d[0], d[1])) continue;
                        // A west-facing doorway at x 3 scores 3, and an east-facing one at x 40 in
                        // a 45-wide grid scores 5, so the west one wins.
                        int distance = d[0] > 0 ? grid[0].length - x : d[0] < 0 ? x
                                : d[1] > 0 ? grid.length - z : z; // nearest grid edge
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = new int[]{x, z, d[0], d[1]};
                        }
                    }
                }
            if (best == null) return; // no clean spot: the validity check rejects the layout
            grid[best[1]][best[0]] = GridToStructure.Cell.START;
            options[best[1]][best[0]] = new GridToStructure.CellOptions(null, null, null,
                    direction(best[2], best[3]));
        }

        /** The 3 cells straight out of an entrance must be empty, with no floor around the first one. */
        boolean clearOutside(int x, int z, int dx, int dz) {
            for (int s = 1; s <= 3; s++) {
                int ox = x + dx * s, oz = z + dz * s;
                if (!inside(ox, oz) || grid[oz][ox] != GridToStructure.Cell.EMPTY) return false;
            }
            for (int ddz = -1; ddz <= 1; ddz++)
                for (int ddx = -1; ddx <= 1; ddx++) {
                    int ox = x + dx + ddx, oz = z + dz + ddz;
                    if (inside(ox, oz) && grid[oz][ox] == GridToStructure.Cell.FLOOR) return false;
                }
            return true;
        }

        /** Places props from the room's themed set, all-or-nothing per prefab. */
        void furnish(int i) {
            if (sources.get(i) != null) return; // hand-drawn rooms keep their content
            RoomKind kind = kinds.get(i);
            List<DungeonPrefab> pool = new ArrayList<>();
            for (String id : style.prefabs().getOrDefault(kind, List.of())) {
                DungeonPrefab prefab = DungeonPrefab.byId(id);
                if (prefab != null) pool.add(prefab);
            }
            if (pool.isEmpty()) return;
            int wanted = random.nextInt(4); // 0-3 furnishings
            List<DungeonPrefab> chosen = new ArrayList<>();
            if (kind == RoomKind.TREASURE) {
                List<DungeonPrefab> loot = pool.stream().filter(p -> p.kind() == DungeonPrefab.Kind.LOOT).toList();
                if (!loot.isEmpty()) chosen.add(loot.get(random.nextInt(loot.size())));
                // Treasure rooms get at least one prop. The loot pick comes first when the pool
                // has loot; otherwise the whole pool fills the minimum of one.
                wanted = Math.max(1, wanted);
            }
            while (chosen.size() < wanted) chosen.add(pool.get(random.nextInt(pool.size())));

            int[] r = rects.get(i);
            // This is the baseline of cut-off floor, and a prop is kept only if it does not raise
            // the count. With no START both counts are -1, so every prop stays.
            int unreachable = unreachableFloors(grid);
            for (DungeonPrefab prefab : chosen) {
                for (int tryNo = 0; tryNo < 12; tryNo++) {
                    DungeonPrefab turned = prefab.rotated(random.nextInt(4));
                    // This keeps the prefab inside the rect. A 7-wide room and a 3-wide prefab
                    // give spanX 5, so x runs from r[0] to r[0]+4 and the last column is r[0]+6 =
                    // r[2].
                    int spanX = r[2] - r[0] + 2 - turned.width();
                    int spanZ = r[3] - r[1] + 2 - turned.depth();
                    // One rolled rotation that is too large ends all tries for this prefab.
                    if (spanX <= 0 || spanZ <= 0) break; // does not fit this room even when empty
                    int x = r[0] + random.nextInt(spanX);
                    int z = r[1] + random.nextInt(spanZ);
                    if (!fits(i, turned, x, z)) continue;
                    // The whole prefab rectangle is saved, null cells included, so the undo
                    // restores it exactly.
                    var savedCells = new GridToStructure.Cell[turned.depth()][turned.width()];
                    var savedOptions = new GridToStructure.CellOptions[turned.depth()][turned.width()];
                    for (int dz = 0; dz < turned.depth(); dz++)
                        for (int dx = 0; dx < turned.width(); dx++) {
                            savedCells[dz][dx] = grid[z + dz][x + dx];
                            savedOptions[dz][dx] = options[z + dz][x + dx];
                        }
                    turned.stamp(grid, options, x, z, 0);
                    int now = unreachableFloors(grid);
                    if (now > unreachable) { // the prop cuts off floor: undo
                        for (int dz = 0; dz < turned.depth(); dz++)
                            for (int dx = 0; dx < turned.width(); dx++) {
                                grid[z + dz][x + dx] = savedCells[dz][dx];
                                options[z + dz][x + dx] = savedOptions[dz][dx];
                            }
                    } else break;
                }
            }
        }

        /** True when every filled prefab cell lands on free floor of this room away from doors. */
        boolean fits(int i, DungeonPrefab prefab, int x, int z) {
            for (int dz = 0; dz < prefab.depth(); dz++)
                for (int dx = 0; dx < prefab.width(); dx++) {
                    // Null prefab cells are transparent and may land on anything.
                    if (prefab.cells()[dz][dx] == null) continue;
                    int gx = x + dx, gz = z + dz;
                    if (!inside(gx, gz) || owner[gz][gx] != i) return false;
                    if (grid[gz][gx] != GridToStructure.Cell.FLOOR) return false;
                    for (int[] d : DIRS) { // keep doorways walkable
                        int nx = gx + d[0], nz = gz + d[1];
                        if (!inside(nx, nz)) continue;
                        if (grid[nz][nx] == GridToStructure.Cell.DOOR
                                || grid[nz][nx] == GridToStructure.Cell.START) return false;
                    }
                }
            return true;
        }

        /** Applies the style's wall block pattern to bare walls and adds wear holes that grow with height. */
        void dressWalls() {
            for (int z = 0; z < grid.length; z++)
                for (int x = 0; x < grid[z].length; x++) {
                    if (grid[z][x] != GridToStructure.Cell.WALL) continue;
                    var current = options[z][x];
                    if (!GridToStructure.CellOptions.EMPTY.equals(current)) continue; // keep deliberate art
                    var opt = GridToStructure.CellOptions.EMPTY;
                    if (style.wallPattern() != null) opt = opt.withBlocks(style.wallPattern().clone());
                    if (style.wear() > 0) {
                        int holes = 0;
                        // Bit y-1 marks a hole at height y, and y starts at 2, so the lowest layer
                        // is never holed. With wear 0.4 and height 4, y 2 has a 0.2 chance and y 4
                        // has 0.4.
                        for (int y = 2; y <= style.wallHeight(); y++) {
                            if (random.nextDouble() < style.wear() * (double) y / style.wallHeight())
                                holes |= 1 << (y - 1);
                        }
                        opt = opt.withHoles(holes);
                    }
                    options[z][x] = opt;
                }
        }

        boolean inside(int x, int z) {
            return z >= 0 && z < grid.length && x >= 0 && x < grid[z].length;
        }

        static Direction direction(int dx, int dz) {
            // dx takes priority over dz, and (0, 0) gives NORTH.
            return dx > 0 ? Direction.EAST : dx < 0 ? Direction.WEST : dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }
}
