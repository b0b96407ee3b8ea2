/*
 * Exercises the trace editor end to end. Each test opens it with DungeonTraceScreen.open or
 * openImported and feeds mouse, drag and click lines through host.run. It then reads back one of
 * three things: the editor's counts line, blocks in the overworld after Paste, or the world logic
 * in LogicStore. A screen point maps to a cell as (x − 108) / 7 across and (y − 20) / 7 down,
 * rounded down.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.DungeonMapImporter;
import net.veldavia.dndsheets.dungeon.logic.LogicStore;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import standin.Host;

/**
 * The trace editor as the DM uses it: rectangles drawn with the mouse (32 cells of 7 px from
 * 108,20), then Paste, which sends the drawing to the server and builds it two blocks ahead of
 * the player; and an imported map opening in it.
 */
class DungeonTraceScreenTest {
    @TempDir
    Path gameDir;

    /**
     * Names the block at x,y,z in the short form the asserts compare, such as stone_bricks.
     */
    private static String block(ServerLevel level, int x, int y, int z) {
        return BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(new BlockPos(x, y, z)).m_60734_()).m_135815_();
    }

    @Test
    void drawnCellsArePastedAsBlocksAheadOfWhereThePlayerWalked() {
        Host host = Host.start(gameDir);
        // The paste lands relative to the player, so walking to 6,0,2 first fixes where the blocks
        // go.
        host.run("walk 6 0 2");
        DungeonTraceScreen.open("", "", "", 1, "", null);
        // Floor on cells 0..3 x 0..2, then a wall over the row z = 0 and a door at 1,2.
        host.run("drag 111 23 132 37");
        // The drag above covers cells (111−108)/7 = 0 to (132−108)/7 = 3 across and (23−20)/7 = 0
        // to (37−20)/7 = 2 down: 12 floor cells. Choosing Wall changes the brush for the next
        // drag.
        host.run("click Wall");
        // Equal y values keep the drag in row 0, turning its 4 cells into wall.
        host.run("drag 111 23 132 23");
        host.run("click Door");
        // A click at 118,37 hits cell 10/7 = 1, 17/7 = 2. The counts then read 12 − 4 walls − 1
        // door = 7 floor.
        List<String> drawn = host.run("mouse 118 37");
        assertTrue(drawn.contains("[text] Floor 7 · wall 4 · door 1 · stairs 0 · start 0 · object 0"), drawn::toString);

        List<String> pasted = host.run("click Paste");
        // Only the prefix is checked; the rest of the line is left open.
        assertTrue(pasted.stream().anyMatch(l -> l.startsWith("[chat] Pasted ")), pasted::toString);
        // The player stands at 6,0,2 facing south: the corner is at 6,-1,4, floors at y -1.
        ServerLevel level = host.server.m_129783_();
        // Cell 3,2 lands at 6+3, 4+2 = 9,6 on the floor layer, y −1.
        assertEquals("stone_bricks", block(level, 9, -1, 6));
        // Cell 2,0 is wall and lands at 8,4; its column is still cobblestone at y 2.
        assertEquals("cobblestone", block(level, 8, 2, 4));
        // Above a floor cell the space stays air.
        assertEquals("air", block(level, 9, 0, 6));
        // x 10 is cell 4, outside the drawing, so nothing is placed there.
        assertEquals("air", block(level, 10, -1, 6));
    }

    @Test
    void aDoorDrawnWithLogicComesIntoTheWorldLogicWithThePasteAfterAStyle() {
        Host host = Host.start(gameDir);
        // Door sets the brush. The first click at 118,37 places the door on cell 1,2 and the
        // second opens its logic door for editing. Save stores that door, then Crypt is picked as
        // the style.
        DungeonTraceScreen.open("", "", "", 1, "", null);
        // A door at cell 1,2; a second click on it edits its logic door.
        for (String line : List.of("click Door", "mouse 118 37", "mouse 118 37", "click Save", "click Style", "click Crypt")) {
            host.run(line);
        }
        // The logic door joins LogicStore only with this paste.
        host.run("click Paste");

        assertEquals(1, LogicStore.get().doors.size());
        // With Crypt picked after the logic was saved, the one stored door is named Iron Door.
        assertEquals("Iron Door", LogicStore.get().doors.get(0).name);
    }

    @Test
    void anImportedMapOpensInTheEditor() throws Exception {
        Host host = Host.start(gameDir);
        Path map = gameDir.resolve("small.json");
        // donjon: a 3x3 room (bit 2) with a door (bit 4) in the middle of its south side.
        Files.writeString(map, "{\"cell_bit\":{\"room\":2,\"corridor\":4096,\"arch\":65536,\"door\":131072,"
                + "\"locked\":262144,\"trapped\":524288,\"secret\":1048576,\"portcullis\":2097152,"
                + "\"stair_up\":4194304,\"stair_down\":8388608},\"cells\":[[0,0,0,0,0],[0,2,2,2,0],[0,2,2,2,0],"
                + "[0,2,2,2,0],[0,0,131072,0,0]]}");
        // read turns the file into a Result, which openImported hands to a new editor.
        DungeonMapImporter.Result read = DungeonMapImporter.read(map, 1);
        DungeonTraceScreen.openImported(read, 4, null);
        // wait 1 lets the newly opened screen report its lines.
        List<String> shown = host.run("wait 1");
        assertTrue(shown.contains("[screen] Dungeon Trace"), shown::toString);
        // The 3 by 3 room of bit 2 cells gives the 9 floor cells and the single 131072 cell gives
        // door 1. The wall count is left open by matching only the prefix.
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[text] Floor 9 · wall ") && l.contains("door 1")), shown::toString);
    }
}
