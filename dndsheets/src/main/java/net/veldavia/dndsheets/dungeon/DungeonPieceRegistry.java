/*
 * Holds the saved jigsaw pieces in memory, keyed by id. Readers anywhere get single pieces or a
 * sorted copy, while put, remove and clear stay package-private for the disk-side code. A TreeMap
 * keeps the keys in order, so all() lists them by id without sorting.
 */
package net.veldavia.dndsheets.dungeon;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

/** The jigsaw pieces the DMs saved on this server, by id. {@link DungeonManager} keeps them on disk. */
public final class DungeonPieceRegistry {

    /**
     * A jigsaw piece: its blocks are the structure {@code structure} ("namespace:path"), which joins
     * the jigsaw pool {@code pool} with {@code weight}; {@code tags} are the DM's free words.
     */
    public record DungeonPiece(String id, String structure, String pool, int weight, String tags) {}

    /**
     * Shared static state: the one map that every caller reads and the package-private methods
     * change.
     */
    private static final Map<String, DungeonPiece> PIECES = new TreeMap<>();

    private DungeonPieceRegistry() {}

    @Nullable
    public static DungeonPiece get(String id) {
        return PIECES.get(id);
    }

    /** Every piece, sorted by id. */
    public static List<DungeonPiece> all() {
        // A copy, so a caller's list does not change when pieces are put or removed later.
        return List.copyOf(PIECES.values());
    }

    static void put(DungeonPiece piece) {
        // A piece with an id already present replaces the old one.
        PIECES.put(piece.id(), piece);
    }

    static void remove(String id) {
        PIECES.remove(id);
    }

    static void clear() {
        PIECES.clear();
    }
}
