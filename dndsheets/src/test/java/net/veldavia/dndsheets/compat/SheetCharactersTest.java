/*
 * Sets the name and armor class directly on the server sheet, applies 3 damage with /sheet damage,
 * and checks the line the tracker logs.
 */
package net.veldavia.dndsheets.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** What Roll For Initiative reads of a character through the sheet's provider: its name, hit points and armor class follow the sheet. */
class SheetCharactersTest {
    @TempDir
    Path gameDir;

    @Test
    void theTrackerReadsNameHitPointsAndArmorClassFromTheChangedSheet() {
        Host host = Host.start(gameDir);
        JsonObject sheet = SheetLoader.getServerSheet(host.player.m_20149_());
        sheet.addProperty("characterName", "Aria");
        sheet.addProperty("armorClass", "15");
        host.run("/sheet damage 3");
        // The armor class stored as the string "15" is reported as the number 15, and 10 minus 3
        // gives hp 7.
        assertTrue(host.log().contains("INFO Tracker: Aria Status[hp=7, maxHp=10, armorClass=15]"), host.log()::toString);
    }
}
