/*
 * Drives one jigsaw piece through its life on a running host, checking each step through the chat
 * lines that host.run returns. A SAVE capture message stores the piece. A second Host.start over
 * the same game folder shows the piece was read back from disk. Two remove messages then show that
 * the first delete succeeds and the second is refused by name.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.veldavia.dndsheets.dungeon.network.DungeonPieceRemoveMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceCaptureMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceChunkMessage;
import net.minecraft.core.BlockPos;
import standin.Host;

/** The jigsaw pieces a DM keeps on the server. */
class DungeonPiecesTest {
    @TempDir
    Path gameDir;

    /**
     * One three-by-three layer: walls round the edge, a door in the top row, the START cell in the
     * middle and an OBJECT cell below it. The START cell is what the block check after the restart
     * looks for.
     */
    private static final Cell[][] ROOM = {
            {Cell.WALL, Cell.DOOR, Cell.WALL}, {Cell.WALL, Cell.START, Cell.WALL}, {Cell.WALL, Cell.OBJECT, Cell.WALL}};

    @Test
    void aPieceIsSavedKeptOverARestartAndDeleted() {
        Host host = Host.start(gameDir);
        // A SAVE capture of that single layer, with height 3 and empty per-cell options. The Piece
        // record at the end carries the id, the structure and pool names, the 2 and small, all of
        // which the registry must later return unchanged.
        DungeonTraceChunkMessage.send(new DungeonTraceCaptureMessage(DungeonTraceCaptureMessage.Mode.SAVE,
                BlockPos.m_274561_(0, 0, 0), List.<Cell[][]>of(ROOM), new int[] {3},
                List.<CellOptions[][]>of(new CellOptions[3][3]), null, null,
                new GridToStructure.Extras(false, false, null, 0, List.of()), "s", "", "guard", null,
                new DungeonTraceCaptureMessage.Piece("guard", "dndsheets:guard", "dndsheets:rooms", 2, "small"),
                null, 0, List.of()));
        // The save is only seen in the lines of a later host.run, so the test waits one step
        // before looking for it.
        assertTrue(host.run("wait 1").contains("[chat] Dungeon piece guard saved."));

        // Starting again over the same gameDir is the restart, so whatever the registry holds from
        // here on came from disk.
        host = Host.start(gameDir);
        DungeonPieceRegistry.DungeonPiece piece = new DungeonPieceRegistry.DungeonPiece("guard", "dndsheets:guard",
                "dndsheets:rooms", 2, "small");
        // Record equality means exactly one piece, with every field matching the one sent.
        assertEquals(List.of(piece), DungeonPieceRegistry.all());
        // The stored blocks must still include the START cell drawn in ROOM.
        assertTrue(DungeonManager.blocks(host.server, piece).stream()
                .anyMatch(b -> b.kind() == GridToStructure.Kind.START));

        DndsheetsDungeonMod.PACKET_HANDLER.sendToServer(new DungeonPieceRemoveMessage("guard"));
        assertTrue(host.run("wait 1").contains("[chat] Dungeon piece guard deleted."));
        // Removing the same id twice is not silent: the second message gets its own reply naming
        // the missing piece.
        DndsheetsDungeonMod.PACKET_HANDLER.sendToServer(new DungeonPieceRemoveMessage("guard"));
        assertTrue(host.run("wait 1").contains("[chat] There is no dungeon piece guard."));
    }
}
