/*
 * Sets a two-class string and wisdom on the client sheet, opens the character screen by key, and
 * checks the text lines of the overview and the Combat tab.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The class rules on the sheet: a multiclass's pools by class level, and passive Perception. */
class SheetRulesTest {
    @TempDir
    Path gameDir;

    @Test
    void theSheetShowsEachClassItsPoolsAndThePassivePerception() {
        Host host = Host.start(gameDir);
        SheetLoader.getClientSheet().addProperty("characterClass", "Barbarian 20 / Fighter 2");
        SheetLoader.getClientSheet().addProperty("wisdom", "14");
        List<String> overview = host.run("key key.dndsheets.character");
        // Passive Perception is 10 plus the wisdom modifier: 14 gives +2, so 12.
        assertTrue(String.join("|", overview).contains("[text] Pass|[text] 12|"), overview::toString);
        List<String> combat = host.run("click Combat");
        // Rage shows ∞ for Barbarian 20, so pools follow each class's own level rather than the
        // total of 22; the two Fighter 2 pools follow it.
        assertTrue(String.join("|", combat).contains("[text] Rage|[text] ∞|[text] Second Wind|[text] Action Surge|"),
                combat::toString);
    }
}
