/*
 * Holds the editor's cell model and converts a stack of drawn layers into a flat list of relative
 * blocks. It also collects any logic doors drawn on door cells, with their block positions.
 * convert walks the layers bottom up, carrying the floor height y0 from one layer to the next.
 * Walls and floors go into one list, and items that stand on or hang from them go into a second
 * list that is appended at the end. DungeonPiecePlacer turns the result into blocks, so the order
 * of the returned list matters.
 */
package net.veldavia.dndsheets.dungeon;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * The builder's grid model and its conversion into blocks. A drawing is a stack of layers; each
 * layer is a top-down grid of {@link Cell}s ({@code grid[z][x]}) with a wall height and an options
 * grid of the same shape. {@link #convert} turns it into {@link PlacedBlock}s relative to the paste
 * origin: layer 0 has its floor at y 0, its walls from y 1 up to its height, and each next layer
 * starts one block above the walls of the one below.
 *
 * <p>Mini-grid alphabet (template and prefab rows): {@code ' '} empty, {@code '.'} floor,
 * {@code 'W'} wall, {@code 'D'} door, {@code 'S'} stairs, {@code 'E'} start (entrance),
 * {@code 'O'} object.
 */
public final class GridToStructure {

    /** How high a doorway is, in blocks. */
    private static final int DOOR_HEIGHT = 2;
    /** Height above the floor of the wall lights, when the walls are that tall. */
    private static final int LIGHT_HEIGHT = 3;

    private GridToStructure() {}

    /** What one grid cell is. */
    public enum Cell {
        /**
         * Each symbol is the character that the mini-grid rows use for that cell.
         */
        EMPTY(' '), FLOOR('.'), WALL('W'), DOOR('D'), STAIRS('S'), START('E'), OBJECT('O');

        private final char symbol;

        Cell(char symbol) {
            this.symbol = symbol;
        }

        /** The cell of a mini-grid character; anything unknown is EMPTY. */
        public static Cell fromChar(char c) {
            // The match ignores case, so 'w' and 'W' both give WALL; a space and any unknown
            // character both give EMPTY.
            for (Cell cell : values()) if (cell.symbol == Character.toUpperCase(c)) return cell;
            return EMPTY;
        }
    }

    /** The mini-grid character of a cell (the inverse of {@link Cell#fromChar}). */
    public static char toChar(Cell cell) {
        return cell.symbol;
    }

    /**
     * The options of one cell.
     *
     * @param objectBlock  door block of DOOR/START, block of OBJECT/STAIRS; null for the default
     * @param objectFacing facing of an OBJECT/STAIRS block
     * @param doorPool     jigsaw pool of a door that is a connector
     * @param doorFacing   facing of DOOR and START
     * @param material     block override of FLOOR/WALL
     * @param holes        walls: bit {@code h-1} leaves height {@code h} above the floor open
     * @param blocks       walls: the block per height above the floor; null entries use the material
     * @param door         the logic door drawn on this door cell, as JSON
     */
    public record CellOptions(@Nullable ResourceLocation objectBlock, @Nullable Direction objectFacing,
                              @Nullable String doorPool, @Nullable Direction doorFacing,
                              @Nullable ResourceLocation material, int holes,
                              @Nullable ResourceLocation[] blocks, @Nullable String door) {

        /**
         * No block, facing, pool, material, holes, per-height blocks or logic door. Cells with
         * null options read as this.
         */
        public static final CellOptions EMPTY = new CellOptions(null, null, null, null);

        public CellOptions(@Nullable ResourceLocation objectBlock, @Nullable Direction objectFacing,
                           @Nullable String doorPool, @Nullable Direction doorFacing) {
            // The shorter constructors fill the later fields with null, or 0 for holes, so older
            // calls get plain walls with no logic door.
            this(objectBlock, objectFacing, doorPool, doorFacing, null, 0, null);
        }

        public CellOptions(@Nullable ResourceLocation objectBlock, @Nullable Direction objectFacing,
                           @Nullable String doorPool, @Nullable Direction doorFacing,
                           @Nullable ResourceLocation material, int holes, @Nullable ResourceLocation[] blocks) {
            this(objectBlock, objectFacing, doorPool, doorFacing, material, holes, blocks, null);
        }

        /**
         * Returns a copy that keeps every other field, including the logic door.
         */
        public CellOptions withBlocks(@Nullable ResourceLocation[] newBlocks) {
            return new CellOptions(objectBlock, objectFacing, doorPool, doorFacing, material, holes, newBlocks, door);
        }

        /**
         * Returns a copy with a new hole mask; for example, 0b101 leaves heights 1 and 3 open.
         */
        public CellOptions withHoles(int newHoles) {
            return new CellOptions(objectBlock, objectFacing, doorPool, doorFacing, material, newHoles, blocks, door);
        }
    }

    /**
     * What is built besides the cells.
     *
     * @param ceiling      put a roof over every layer
     * @param carve        clear what stands in the open space of the build
     * @param light        the wall light block; null for the default
     * @param lightSpacing a light every this many blocks along the walls; 0 for none
     * @param notes        texts put up as signs
     */
    public record Extras(boolean ceiling, boolean carve, @Nullable ResourceLocation light, int lightSpacing,
                         List<Note> notes) {}

    /** A text at a grid position (block coordinates of layer 0). */
    public record Note(int x, int z, String text) {}

    /** What a placed block is. START and CONNECTOR only mark a spot; AIR is open space. */
    public enum Kind { AIR, FLOOR, WALL, LIGHT, OBJECT, STAIRS, DOORWAY, SIGN, CONNECTOR, START }

    /**
     * One block relative to the paste origin.
     *
     * @param blockId the block; null for the default of its kind (FLOOR and WALL: the materials)
     * @param facing  its facing, or null
     * @param text    a sign's text, or null
     */
    public record PlacedBlock(int x, int y, int z, Kind kind, @Nullable ResourceLocation blockId,
                              @Nullable Direction facing, @Nullable String text) {}

    /**
     * A logic door drawn on a door cell.
     *
     * @param door      the door's JSON
     * @param positions its blocks, relative to the paste origin, the lowest first
     */
    public record DrawnDoor(String door, List<int[]> positions, @Nullable ResourceLocation blockId,
                            @Nullable Direction facing) {}

    /** The blocks of a drawing, in placing order, and the logic doors drawn on it. */
    public record Result(List<PlacedBlock> blocks, List<DrawnDoor> doors) {}

    /**
     * Converts a drawing into blocks. {@code options} may hold nulls (read as EMPTY).
     *
     * <p>Per cell of a layer whose floor is at {@code y0} and whose walls are {@code h} high: WALL is a
     * column from {@code y0} to {@code y0+h}; FLOOR, STAIRS, START, OBJECT and DOOR have a floor at
     * {@code y0}, with stairs, the start mark or the object above it; DOOR has a doorway two blocks
     * high (a connector mark when the door has a pool) and wall above it. With {@code carve}, the open
     * space up to the wall height is air. Lights go on the floor next to a wall every
     * {@code lightSpacing} blocks, signs on the floor cells of the notes, and a ceiling over the top of
     * every layer where no layer continues above.
     */
    public static Result convert(List<Cell[][]> layers, int[] heights, List<CellOptions[][]> options,
                                 Extras extras) {
        // Walls, floors, carved air and ceilings, in grid order.
        List<PlacedBlock> out = new ArrayList<>();
        // Doorways, stairs, start marks, objects, lights and signs are appended after everything
        // in out.
        List<PlacedBlock> late = new ArrayList<>();
        // Only door cells that carry a logic door JSON add an entry here.
        List<DrawnDoor> doors = new ArrayList<>();
        // Floor height of the current layer. With heights {4, 3}, layer 0 has its floor at 0 and
        // walls at 1 to 4; layer 1 has its floor at 5, walls at 6 to 8, and a ceiling at 9.
        int y0 = 0;
        for (int l = 0; l < layers.size(); l++) {
            Cell[][] grid = layers.get(l);
            // The options grid must match the cell grid in shape, because it is read at the same
            // [z][x].
            CellOptions[][] opts = options.get(l);
            int h = heights[l];
            // Null on the top layer, so every cell of that layer gets a ceiling when ceilings are
            // on.
            Cell[][] above = l + 1 < layers.size() ? layers.get(l + 1) : null;
            for (int z = 0; z < grid.length; z++) {
                for (int x = 0; x < grid[z].length; x++) {
                    Cell cell = grid[z][x];
                    if (cell == Cell.EMPTY) continue;
                    // Null options are read as the all-empty options, so the rest of the loop
                    // never checks for null.
                    CellOptions o = opts[z][x] != null ? opts[z][x] : CellOptions.EMPTY;
                    if (cell == Cell.WALL) {
                        // The wall column starts with a block at floor level and then rises k = 1
                        // to h, so a wall is h + 1 blocks tall.
                        out.add(new PlacedBlock(x, y0, z, Kind.WALL, o.material(), null, null));
                        for (int k = 1; k <= h; k++) {
                            // Bit k-1 of holes opens height k. For holes = 0b10 and h = 4, heights
                            // 1, 3 and 4 are built and height 2 is skipped.
                            if ((o.holes() & (1 << (k - 1))) != 0) {
                                // Without carve, a hole places nothing, so whatever is already in
                                // the world stays there.
                                if (extras.carve()) out.add(new PlacedBlock(x, y0 + k, z, Kind.AIR, null, null, null));
                                continue;
                            }
                            // The blocks array may be shorter than h, or have null gaps; those
                            // heights use the cell's material, and a null material means the
                            // build's wall.
                            ResourceLocation block = o.blocks() != null && k - 1 < o.blocks().length
                                    && o.blocks()[k - 1] != null ? o.blocks()[k - 1] : o.material();
                            out.add(new PlacedBlock(x, y0 + k, z, Kind.WALL, block, null, null));
                        }
                    } else {
                        // Only FLOOR cells take the material override; doors, stairs, start and
                        // object cells always stand on the default floor.
                        out.add(new PlacedBlock(x, y0, z, Kind.FLOOR, cell == Cell.FLOOR ? o.material() : null,
                                null, null));
                        // The height up to which this cell is already filled.
                        int filled = 1;
                        switch (cell) {
                            case DOOR -> {
                                // Door cells count as filled all the way up, so carving adds no
                                // air over the doorway or the wall above it.
                                filled = h;
                                List<int[]> positions = new ArrayList<>();
                                // The doorway is at most DOOR_HEIGHT high; with h = 1 only one
                                // doorway block is made, and the wall loop below adds nothing.
                                for (int k = 1; k <= DOOR_HEIGHT && k <= h; k++) {
                                    positions.add(new int[] {x, y0 + k, z});
                                    // The doorways go to late, after the floor, lowest first.
                                    // DungeonPiecePlacer needs that order to tell the lower half
                                    // of a door from the upper.
                                    late.add(new PlacedBlock(x, y0 + k, z,
                                            o.doorPool() != null ? Kind.CONNECTOR : Kind.DOORWAY,
                                            o.objectBlock(), o.doorFacing(), null));
                                }
                                // A null block, so the wall above a door uses the build's wall
                                // material, not the cell's material.
                                for (int k = DOOR_HEIGHT + 1; k <= h; k++) {
                                    out.add(new PlacedBlock(x, y0 + k, z, Kind.WALL, null, null, null));
                                }
                                if (o.door() != null) {
                                    // The positions list is the same one that was filled above, so
                                    // it holds the doorway blocks, lowest first.
                                    doors.add(new DrawnDoor(o.door(), positions, o.objectBlock(), o.doorFacing()));
                                }
                            }
                            case STAIRS -> late.add(new PlacedBlock(x, y0 + 1, z, Kind.STAIRS, o.objectBlock(),
                                    o.objectFacing(), null));
                            case START -> late.add(new PlacedBlock(x, y0 + 1, z, Kind.START, null,
                                    o.doorFacing(), null));
                            case OBJECT -> late.add(new PlacedBlock(x, y0 + 1, z, Kind.OBJECT, o.objectBlock(),
                                    o.objectFacing(), null));
                            // A plain FLOOR cell has nothing at height 1, so carving starts at k =
                            // 1.
                            default -> filled = 0;
                        }
                        // The lights are spaced on diagonals, with a floor cell qualifying when
                        // x+z is a multiple of the spacing. With spacing 4, the cells (0,4), (1,3)
                        // and (2,2) qualify, and a light is placed only if a wall touches the
                        // cell.
                        Direction wall = cell == Cell.FLOOR && extras.lightSpacing() > 0
                                && Math.floorMod(x + z, extras.lightSpacing()) == 0 ? wallSide(grid, x, z) : null;
                        if (wall != null) {
                            // Placed at LIGHT_HEIGHT, or at the top of the wall when the walls are
                            // lower; with h = 2 the light sits at y0 + 2.
                            late.add(new PlacedBlock(x, y0 + Math.min(LIGHT_HEIGHT, h), z, Kind.LIGHT,
                                    extras.light(), wall, null));
                        }
                        if (extras.carve()) {
                            for (int k = filled + 1; k <= h; k++) {
                                // No air is added at the light's height, so that position only
                                // ever receives the light.
                                if (wall != null && k == Math.min(LIGHT_HEIGHT, h)) continue;
                                out.add(new PlacedBlock(x, y0 + k, z, Kind.AIR, null, null, null));
                            }
                        }
                    }
                    // The ceiling goes at y0 + h + 1, which is where the next layer's floor lies.
                    // It is skipped where the layer above has a cell, and placed where that cell
                    // is EMPTY or lies outside a smaller grid above.
                    if (extras.ceiling() && (above == null || z >= above.length || x >= above[z].length
                            || above[z][x] == Cell.EMPTY)) {
                        // A ceiling is a FLOOR kind with no block, so it takes the build's floor
                        // material.
                        out.add(new PlacedBlock(x, y0 + h + 1, z, Kind.FLOOR, null, null, null));
                    }
                }
            }
            // Notes use layer 0 coordinates. They are placed only once, on the bottom layer, and
            // only on FLOOR cells inside the grid; any other note is dropped.
            if (l == 0) {
                for (Note note : extras.notes()) {
                    if (note.z() >= 0 && note.z() < grid.length && note.x() >= 0 && note.x() < grid[note.z()].length
                            && grid[note.z()][note.x()] == Cell.FLOOR) {
                        late.add(new PlacedBlock(note.x(), y0 + 1, note.z(), Kind.SIGN, null, null, note.text()));
                    }
                }
            }
            // The next layer's floor starts one block above this layer's walls, in line with the
            // ceiling height.
            y0 += h + 1;
        }
        // Doorways, objects, lights and signs go after the walls and floors they stand on or hang from.
        out.addAll(late);
        return new Result(out, doors);
    }

    /** The direction from a wall next to this cell towards the cell (what a light on it faces), or null. */
    @Nullable
    private static Direction wallSide(Cell[][] grid, int x, int z) {
        // The neighbours are checked in a fixed order (z-1, x+1, z+1, x-1), and the first wall
        // wins. The result points from that wall towards the cell; for example, a wall at z-1
        // gives SOUTH.
        if (z > 0 && grid[z - 1][x] == Cell.WALL) return Direction.SOUTH;
        if (x + 1 < grid[z].length && grid[z][x + 1] == Cell.WALL) return Direction.WEST;
        if (z + 1 < grid.length && grid[z + 1][x] == Cell.WALL) return Direction.NORTH;
        if (x > 0 && grid[z][x - 1] == Cell.WALL) return Direction.EAST;
        return null;
    }
}
