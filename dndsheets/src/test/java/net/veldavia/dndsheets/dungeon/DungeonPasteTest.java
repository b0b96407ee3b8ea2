/*
 * Pastes grids into the host's world by sending a DungeonTraceCaptureMessage through
 * DungeonTraceChunkMessage.send, then checks the chat report, block states and entities, and
 * reverses the paste with /dnd dungeon undopaste. The first test imports a small map file and
 * checks its door and floor. The second shows that an undo or a newer paste stops a large paste
 * that is still landing over later ticks. The third pastes a generated crypt whose creatures come
 * with the paste and leave with the undo.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.network.DungeonTraceCaptureMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceChunkMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import standin.Host;

/** A map file goes from the importer through the DM's upload into the world, and back out with undo. */
class DungeonPasteTest {
    @TempDir
    Path gameDir;

    @Test
    void anImportedDonjonMapIsPastedAndUndone() throws IOException {
        Host host = Host.start(gameDir);
        Path file = gameDir.resolve("lair.json");
        // A room of two squares with a door square west of it, one square a block.
        Files.writeString(file, """
                {"cell_bit": {"room": 2, "corridor": 4, "arch": 65536, "door": 131072, "locked": 262144,
                  "trapped": 524288, "secret": 1048576, "portcullis": 2097152, "stair_up": 4194304,
                  "stair_down": 8388608},
                 "cells": [[0, 0, 0, 0, 0], [0, 2, 131072, 2, 0], [0, 0, 0, 0, 0]],
                 "rooms": [{"id": 1, "west": 1, "east": 3, "north": 1, "south": 1,
                            "contents": {"summary": "Goblin lair"}}]}""");
        // Importing yields the grid, per-cell options and notes used by both the paste and the
        // local count below.
        DungeonMapImporter.Result map = DungeonMapImporter.read(file, 1);
        List<GridToStructure.Cell[][]> layers = List.<GridToStructure.Cell[][]>of(map.grid());
        List<GridToStructure.CellOptions[][]> options = List.<GridToStructure.CellOptions[][]>of(map.options());
        // The extras carry the imported notes; their other values are off, null or zero.
        GridToStructure.Extras extras = new GridToStructure.Extras(false, false, null, 0, map.notes());
        BlockPos origin = new BlockPos(10, 5, 10);
        // The same layers, options, extras and int[] {3} go to convert below, so both sides work
        // from identical input.
        DungeonTraceChunkMessage.send(new DungeonTraceCaptureMessage(DungeonTraceCaptureMessage.Mode.CHECK, origin,
                layers, new int[] {3}, options, null,
                new ResourceLocation("minecraft", "oak_planks"), extras, "s1", "Lair", "", null, null, null, 0, List.of()));
        // Converting the same input locally gives the block count that the paste must report.
        int count = GridToStructure.convert(layers, new int[] {3}, options, extras)
                .blocks().size();

        // One tick lets the server handle the message and place the blocks.
        assertTrue(host.run("wait 1").contains("[chat] Pasted " + count + " blocks."));
        // Offset (2, 1, 1) is the door cell, column 2 of row 1 in the file, one block above the
        // floor.
        BlockState door = host.server.m_129783_().m_8055_(origin.m_7918_(2, 1, 1));
        // The expected door is built with the placer's own doorwayState: oak, facing east, closed.
        assertEquals(DungeonPiecePlacer.doorwayState(new ResourceLocation("minecraft", "oak_door"), Direction.EAST, false),
                door);
        // The room cell at column 1, row 1 gets an oak planks floor at the origin's height.
        assertEquals("minecraft:oak_planks", host.server.m_129783_().m_8055_(origin.m_7918_(1, 0, 1)).toString());

        // Undo restores exactly the pasted count and removes no creatures, since the map had none.
        assertTrue(host.run("/dnd dungeon undopaste").contains("[chat] Undone: " + count
                + " blocks restored, 0 creatures removed."));
        assertTrue(host.server.m_129783_().m_8055_(origin.m_7918_(2, 1, 1)).m_60795_());
        // A second undo finds nothing, so one undo uses up the kept paste.
        assertTrue(host.run("/dnd dungeon undopaste").contains("[chat] There is no paste to undo."));
    }

    @Test
    void anUndoOrASmallPasteStopsAPasteStillLanding() {
        Host host = Host.start(gameDir);
        // 10 000 floor blocks: more than land at once, so the paste is queued.
        floor(host, 100, "s3");
        // After one tick only part of the queued paste has landed.
        host.run("wait 1");

        // Undo still counts all 10000 blocks, including those not yet placed, because it undoes
        // the whole paste.
        assertTrue(host.run("/dnd dungeon undopaste").contains("[chat] Undone: 10000 blocks restored, 0 creatures removed."));
        host.run("wait 5");
        // Five more ticks would have let a queued remainder reach the far corner; the corner's
        // state must be as before.
        assertTrue(host.server.m_129783_().m_8055_(new BlockPos(99, 40, 99)).m_60795_());

        floor(host, 100, "s4");
        // A 2-square paste with its own id follows the 100-square one at once.
        List<String> seen = floor(host, 2, "s5");
        seen.addAll(host.run("wait 5"));
        // Only one Pasted report appears, and the far corner stays untouched, so the small paste
        // stopped the large one.
        assertEquals(1, seen.stream().filter(line -> line.startsWith("[chat] Pasted ")).count(), seen::toString);
        assertTrue(host.server.m_129783_().m_8055_(new BlockPos(99, 40, 99)).m_60795_());
    }

    /** Pastes a square of floor, size blocks a side, at 0 40 0; what the player sees next. */
    private static List<String> floor(Host host, int size, String id) {
        // Every cell is set to FLOOR, while the options array stays filled with nulls.
        GridToStructure.Cell[][] floor = new GridToStructure.Cell[size][size];
        for (GridToStructure.Cell[] row : floor) java.util.Arrays.fill(row, GridToStructure.Cell.FLOOR);
        // PASTE mode at 0 40 0, with no wall or floor block given.
        DungeonTraceChunkMessage.send(new DungeonTraceCaptureMessage(DungeonTraceCaptureMessage.Mode.PASTE,
                new BlockPos(0, 40, 0), List.<GridToStructure.Cell[][]>of(floor), new int[] {2},
                List.<GridToStructure.CellOptions[][]>of(new GridToStructure.CellOptions[size][size]), null, null,
                new GridToStructure.Extras(false, false, null, 0, List.of()), id, "", "", null, null, null, 0, List.of()));
        // Copied into an ArrayList so the caller can add further lines to it.
        return new java.util.ArrayList<>(host.run("wait 1"));
    }

    @Test
    void aGeneratedDungeonsCreaturesComeWithThePasteAndGoWithTheUndo() {
        Host host = Host.start(gameDir);
        DungeonStyle crypt = DungeonStyle.byId("crypt");
        DungeonLayoutGenerator.Layout layout = DungeonLayoutGenerator.generate(crypt, DungeonLayoutGenerator.Size.SMALL,
                3, List.of());
        // Entrances are left out of the count because they get no creatures.
        long rooms = layout.rooms().stream().filter(r -> r.kind() != DungeonLayoutGenerator.RoomKind.ENTRANCE).count();
        // Unlike the other pastes, this one passes the style's wall, floor and extras, the style
        // id crypt, party level 5 and the generated rooms.
        DungeonTraceChunkMessage.send(new DungeonTraceCaptureMessage(DungeonTraceCaptureMessage.Mode.PASTE,
                new BlockPos(0, 40, 0), List.<GridToStructure.Cell[][]>of(layout.result().grid()), new int[] {4},
                List.<GridToStructure.CellOptions[][]>of(layout.result().options()), crypt.wall(), crypt.floor(),
                crypt.extras(List.of()), "s2", "", "", null, null, "crypt", 5, layout.rooms()));
        host.run("wait 1");

        // Party level 5: two creatures in each room but the entrance (a small dungeon has no boss).
        assertEquals(1 + 2 * rooms, host.server.m_129783_().entities().size());
        // The undo must remove exactly the 2 creatures per room that were placed, while any block
        // count is accepted.
        assertTrue(host.run("/dnd dungeon undopaste").stream().anyMatch(line -> line.matches(
                "\\[chat\\] Undone: \\d+ blocks restored, " + 2 * rooms + " creatures removed\\.")));
        // The one entity left is the player, the same one the 1 + in the earlier count stood for.
        assertEquals(1, host.server.m_129783_().entities().size());
    }
}
