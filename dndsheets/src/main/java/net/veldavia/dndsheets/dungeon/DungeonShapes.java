package net.veldavia.dndsheets.dungeon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Room floor-plan shapes stamped into a layout grid, and post-processing passes that rough up
 * wall edges and close off open floor with walls.
 */
public final class DungeonShapes {

    /**
     * Unknown ids give null rather than throwing, and the match is case-sensitive against the
     * lower-case id, so "Oval" is not recognised.
     */
    private DungeonShapes() {}

    public enum Shape {
        RECT, OVAL, CROSS, ELL, PILLARED;

        public String id() { return name().toLowerCase(Locale.ROOT); }

        public static Shape parse(String s) {
            for (Shape shape : values()) if (shape.id().equals(s)) return shape;
            return null;
        }
    }

    /**
     * Stamp a room footprint over the box spanned by {@code (x0,z0)}..{@code (x1,z1)}: cells the
     * shape covers become floor, except its boundary cells and pillars, which become walls. Cells
     * outside the shape or outside the grid are left untouched.
     */
    public static void stamp(Shape shape, GridToStructure.Cell[][] grid,
                             int x0, int z0, int x1, int z1) {
        // Corners may be given in either order. The box includes both corners, so w and d are
        // always at least 1.
        final int minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
        final int minZ = Math.min(z0, z1), maxZ = Math.max(z0, z1);
        final int w = maxX - minX + 1, d = maxZ - minZ + 1;

        // The whole mask is built before any grid write, so edge() sees the shape's own outline.
        // If the box hangs off the grid, its walls still follow the shape, not the grid border.
        boolean[][] fill = new boolean[d][w];
        for (int z = 0; z < d; z++)
            for (int x = 0; x < w; x++)
                fill[z][x] = inside(shape, x, z, w, d);

        for (int z = 0; z < d; z++)
            for (int x = 0; x < w; x++) {
                if (!fill[z][x]) continue;
                int gx = minX + x, gz = minZ + z;
                // Covered cells off the grid are skipped; the rest of the room is still stamped.
                if (gz < 0 || gz >= grid.length || gx < 0 || gx >= grid[gz].length) continue;
                grid[gz][gx] = !edge(fill, x, z) && !pillar(shape, x, z, w, d)
                        ? GridToStructure.Cell.FLOOR
                        : GridToStructure.Cell.WALL;
            }
    }

    /** Whether the shape occupies cell (x,z) of a w x d box. */
    private static boolean inside(Shape shape, int x, int z, int w, int d) {
        return switch (shape) {
            case RECT, PILLARED -> true;
            case OVAL -> {
                // Cell centres are scaled to -1..1 across the box. With w=8, x=0 gives (0.5-4)/4 =
                // -0.875.
                double nx = (x + 0.5 - w / 2.0) / (w / 2.0);
                double nz = (z + 0.5 - d / 2.0) / (d / 2.0);
                yield nx * nx + nz * nz <= 1.0;
            }
            case CROSS -> {
                // A plus sign: a centred vertical bar and a centred horizontal bar, each about half
                // the span and at least 5 cells wide.
                int bandW = Math.max(5, w / 2);
                int bandD = Math.max(5, d / 2);
                // With w=12, bandW=6 and left=3, so columns 3..8 form the vertical bar. Below 5
                // cells the band is wider than the box, and the box fills completely.
                int left = (w - bandW) / 2;
                int top = (d - bandD) / 2;
                boolean vertical = x >= left && x < left + bandW;
                boolean horizontal = z >= top && z < top + bandD;
                yield vertical || horizontal;
            }
            case ELL -> {
                // An L: a left column plus a bar along the high-z side, so the low-z right corner is cut out.
                int armW = Math.max(5, (w + 1) / 2);
                int armD = Math.max(5, (d + 1) / 2);
                // With w=d=10, both arms are 5, so the cells with x>=5 and z<5 are cut out. Boxes
                // under 5 cells on a side fill completely.
                yield x < armW || z >= d - armD;
            }
        };
    }

    /** True for inside cells with an off-shape or out-of-box 8-neighbour. */
    private static boolean edge(boolean[][] fill, int x, int z) {
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, nz = z + dz;
                // Leaving the box counts as an edge, so every covered cell on the box border
                // becomes wall. The centre cell is always inside, so including it changes nothing.
                if (nz < 0 || nz >= fill.length || nx < 0 || nx >= fill[nz].length || !fill[nz][nx])
                    return true;
            }
        return false;
    }

    /** Pillared rooms get a grid of inner columns every third cell, two cells clear of the border. */
    private static boolean pillar(Shape shape, int x, int z, int w, int d) {
        if (shape != Shape.PILLARED) return false;
        // With w=10, pillars can sit at x=2..7, and the step of 3 picks x=2 and x=5.
        if (x < 2 || z < 2 || x > w - 3 || z > d - 3) return false;
        return (x - 2) % 3 == 0 && (z - 2) % 3 == 0;
    }

    /**
     * Rough the walls of a box: wall cells lying between floor and empty space open up to floor
     * with a 30% chance, then empty cells around the box that touch floor are walled again.
     */
    public static void roughen(GridToStructure.Cell[][] grid, Random random,
                               int x0, int z0, int x1, int z1) {
        int minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
        int minZ = Math.min(z0, z1), maxZ = Math.max(z0, z1);

        // Pick all openings first so the choices don't depend on scan order.
        List<int[]> opened = new ArrayList<>();
        // Only walls with floor on one side and empty space on another, both in the four axis
        // directions, can open. Random values are drawn in scan order, so the same seed gives the
        // same openings.
        for (int z = minZ; z <= maxZ; z++)
            for (int x = minX; x <= maxX; x++) {
                if (!is(grid, x, z, GridToStructure.Cell.WALL)) continue;
                if (!floorBeside(grid, x, z) || !emptyBeside(grid, x, z)) continue;
                if (random.nextDouble() < 0.30) opened.add(new int[]{x, z});
            }
        for (int[] c : opened) grid[c[1]][c[0]] = GridToStructure.Cell.FLOOR;

        // Re-wall the new outline, one cell beyond the box included.
        for (int z = minZ - 1; z <= maxZ + 1; z++)
            for (int x = minX - 1; x <= maxX + 1; x++) {
                if (!is(grid, x, z, GridToStructure.Cell.EMPTY)) continue;
                if (touchesFloor(grid, x, z)) grid[z][x] = GridToStructure.Cell.WALL;
            }
    }

    /** Convert every EMPTY cell that 8-neighbours floor, an object or stairs into wall. */
    public static void closeWalls(GridToStructure.Cell[][] grid) {
        List<int[]> walled = new ArrayList<>();
        // Diagonal contact counts, so outer corners of rooms are walled too.
        for (int z = 0; z < grid.length; z++)
            for (int x = 0; x < grid[z].length; x++)
                if (grid[z][x] == GridToStructure.Cell.EMPTY && touchesFloor(grid, x, z))
                    walled.add(new int[]{x, z});
        for (int[] c : walled) grid[c[1]][c[0]] = GridToStructure.Cell.WALL;
    }

    /**
     * Objects and stairs count as floor here, so they get enclosed like open floor.
     */
    private static boolean touchesFloor(GridToStructure.Cell[][] grid, int x, int z) {
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++)
                if (is(grid, x + dx, z + dz, GridToStructure.Cell.FLOOR)
                        || is(grid, x + dx, z + dz, GridToStructure.Cell.OBJECT)
                        || is(grid, x + dx, z + dz, GridToStructure.Cell.STAIRS)) return true;
        return false;
    }

    private static boolean floorBeside(GridToStructure.Cell[][] grid, int x, int z) {
        return is(grid, x + 1, z, GridToStructure.Cell.FLOOR)
                || is(grid, x - 1, z, GridToStructure.Cell.FLOOR)
                || is(grid, x, z + 1, GridToStructure.Cell.FLOOR)
                || is(grid, x, z - 1, GridToStructure.Cell.FLOOR);
    }

    private static boolean emptyBeside(GridToStructure.Cell[][] grid, int x, int z) {
        return is(grid, x + 1, z, GridToStructure.Cell.EMPTY)
                || is(grid, x - 1, z, GridToStructure.Cell.EMPTY)
                || is(grid, x, z + 1, GridToStructure.Cell.EMPTY)
                || is(grid, x, z - 1, GridToStructure.Cell.EMPTY);
    }

    static boolean is(GridToStructure.Cell[][] grid, int x, int z, GridToStructure.Cell cell) {
        // Coordinates off the grid or past a short row are false, never an exception, so neighbour
        // tests need no bounds checks.
        return z >= 0 && z < grid.length && x >= 0 && x < grid[z].length && grid[z][x] == cell;
    }
}
