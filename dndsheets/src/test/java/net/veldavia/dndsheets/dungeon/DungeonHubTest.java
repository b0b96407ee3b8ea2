/*
 * Opens the dungeon builder hub with /dnd dungeon, first as the host, a DM, then as Ann, who is
 * not. The second test fills in the Generate form with keyboard focus and compares the editor it
 * opens with a layout generated in the test from the same style, size and seed.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The dungeon builder's hub as /dnd dungeon opens it, for a DM only, and its Generate form. */
class DungeonHubTest {
    @TempDir
    Path gameDir;

    @Test
    void theHubOpensForADmAndIsRefusedToAPlayerWhoIsNoDm() {
        Host host = Host.start(gameDir);
        List<String> seen = host.run("/dnd dungeon");
        assertTrue(seen.containsAll(List.of("[screen] Dungeon builder", "[button] Generate · a dungeon from a style",
                "[button] Import · a map file")), seen::toString);
        // Closes the hub so Ann's attempt starts with no screen open.
        host.run("close");

        host.run("join Ann");
        List<String> refused = host.run("as Ann /dnd dungeon");
        // Ann gets the command's generic argument error instead of the hub.
        assertTrue(refused.contains("[Ann] Incorrect argument for command"), refused::toString);
    }

    @Test
    void theGenerateFormOpensTheEditorWithTheLayoutOfItsSeed() {
        Host host = Host.start(gameDir);
        // The form's defaults: Crypt, Medium, no templates; the seed is its fifth widget.
        for (String line : List.of("/dnd dungeon", "click Generate", "key tab", "key tab", "key tab", "key tab", "key tab",
                "type 7")) {
            host.run(line);
        }
        // Confirm generates from the form and opens the editor, which reports the grid's size.
        List<String> seen = host.run("click Confirm");

        // Generating here from the same style, size, seed and templates gives the same layout, as
        // the generator test requires, so the sizes must match.
        GridToStructure.Cell[][] grid = DungeonLayoutGenerator.generate(DungeonStyle.byId("crypt"),
                DungeonLayoutGenerator.Size.MEDIUM, 7, List.of()).result().grid();
        assertTrue(seen.contains("[screen] Dungeon Trace"), seen::toString);
        // grid[0].length is the number of columns and grid.length the number of rows, in that
        // order.
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("[text] " + grid[0].length + "×" + grid.length + " cells")),
                seen::toString);
        // The floor summary must report start 1.
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("[text] Floor ") && l.contains(" · start 1 · ")), seen::toString);
    }
}
