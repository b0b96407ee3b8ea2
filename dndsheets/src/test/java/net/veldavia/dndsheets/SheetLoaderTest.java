/*
 * Damages Ann's sheet in one Host, then starts a second Host on the same gameDir and checks that
 * status shows the saved HP.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The server's sheets: kept in the world folder and found again after a restart. */
class SheetLoaderTest {
    @TempDir
    Path gameDir;

    @Test
    void aSheetIsSavedInTheWorldAndLoadedAgainAfterARestart() {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        // A new sheet starts at 10 HP, so 3 damage leaves 7.
        assertTrue(host.run("as Ann /sheet damage 3").contains("[Ann] New Sheet takes 3 damage (10 -> 7 HP)"));

        // With the same gameDir, the second start reads what the first wrote to the world folder.
        Host again = Host.start(gameDir);
        again.run("join Ann");
        assertEquals(List.of("[Ann] New Sheet  HP 7/10  AC 10"), again.run("as Ann /sheet status"));
    }
}
