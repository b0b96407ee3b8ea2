/*
 * Drives the hub's Import form with typed input against a donjon map in dungeon_maps. The first
 * Confirm, with a value outside the allowed ranges, must be refused in chat and leave the Import
 * screen up. The test then tabs back to the scale field and types 2, then 6 for height. The second
 * Confirm must open the trace editor with the map read at those numbers.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The hub's Import: a map file from the game folder's dungeon_maps, read at the scale and height typed in its form. */
class DungeonMapImportScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void badNumbersAreRefusedAndGoodOnesOpenTheMapInTheEditor() throws IOException {
        // Files.writeString does not create parent folders, so dungeon_maps is made first.
        Files.createDirectories(gameDir.resolve("dndsheets/dungeon_maps"));
        // donjon: a room square, a door square and a corridor square in a row.
        Files.writeString(gameDir.resolve("dndsheets/dungeon_maps/lair.json"), """
                {"cell_bit": {"room": 2, "corridor": 4, "arch": 65536, "door": 131072, "locked": 262144,
                  "trapped": 524288, "secret": 1048576, "portcullis": 2097152, "stair_up": 4194304,
                  "stair_down": 8388608},
                 "cells": [[0, 0, 0, 0, 0], [0, 2, 131076, 4, 0], [0, 0, 0, 0, 0]]}""");
        Host host = Host.start(gameDir);
        // Each list item is one input event. backspace then type replaces the last character of
        // the focused field.
        for (String line : List.of("/dnd dungeon", "click Import", "click lair.json", "click Skip", "key tab", "key backspace",
                "type 9")) {
            host.run(line);
        }
        List<String> refused = host.run("click Confirm");
        // One refusal names both ranges at once: scale 1 to 6 and height 2 to 10.
        assertTrue(refused.contains("[chat] Scale must be 1 to 6 and height 2 to 10."), refused::toString);
        // After a refusal the Import screen stays open for correction.
        assertTrue(refused.contains("[screen] Import lair.json"), refused::toString);

        // Back to the scale field (past Cancel and the help button): scale 2, then height 6.
        for (String line : List.of("key tab", "key tab", "key tab", "key backspace", "type 2", "key tab", "key backspace",
                "type 6")) {
            host.run(line);
        }
        // Confirming with scale 2 and height 6 turns the 5 by 3 donjon grid into the 11 by 7
        // editor grid reported below.
        List<String> opened = host.run("click Confirm");
        assertTrue(opened.contains("[screen] Dungeon Trace"), opened::toString);
        assertTrue(opened.contains("[text] Height 6"), opened::toString);
        assertTrue(opened.contains("[text] 11×7 cells, 12 px each"), opened::toString);
        // 131076 in the middle row is the door bit 131072 plus the corridor bit 4. It gives the
        // one door counted here, alongside the floor and wall counts from the room and corridor
        // squares.
        assertTrue(opened.contains("[text] Floor 10 · wall 21 · door 1 · stairs 0 · start 0 · object 0"), opened::toString);
    }
}
