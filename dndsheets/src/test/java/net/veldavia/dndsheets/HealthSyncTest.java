/*
 * Edits the host player's server sheet to sync health with 30 max HP and 10 current HP, then uses
 * commands to add temp HP, deal vanilla damage and respawn. It checks that max health and
 * absorption follow the sheet, and that damage is written back unless sheetHealthOnly is set. It
 * also checks that a respawn restores the sheet and the player to full.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.client.CharacterLibrary;
import standin.Host;

/** Sheet HP and temp HP drive the hearts; vanilla damage is written back, or blocked when the sheet alone rules. */
class HealthSyncTest {
    @TempDir
    Path gameDir;

    /** The client's character library outlives the test's game folder; its synced character must not reach other tests. */
    @AfterEach
    void forgetCharacters() {
        // Deletes every character by its id so the next test starts with an empty library.
        CharacterLibrary.all().forEach(c -> CharacterLibrary.delete(c.get(CharacterLibrary.ID).getAsString()));
    }

    @Test
    void vanillaDamageReachesTheSheetUnlessOnlyTheSheetCountsAndARespawnIsAtFullHp() {
        Host host = Host.start(gameDir);
        JsonObject sheet = SheetLoader.getServerSheet(host.player.m_20149_());
        sheet.addProperty("syncHealth", true);
        sheet.addProperty("hitPointsMax", "30");
        sheet.addProperty("hitPoints", "10");
        host.run("/sheet temphp 3");
        assertEquals(30f, host.player.getMaxHealth());
        assertEquals(3f, host.player.getAbsorptionAmount());

        host.run("/damage Dev 5");
        // The 3 temp HP absorb part of the 5 damage, so only 2 comes off the sheet: 10 - 2 = 8.
        assertEquals(List.of("[chat] New Sheet  HP 8/30  AC 10"), host.run("/sheet status"));
        sheet.addProperty("sheetHealthOnly", true);
        host.run("/damage Dev 5");
        // With sheetHealthOnly set, the same 5 damage leaves health at 8.
        assertEquals(8f, host.player.getHealth());

        sheet.addProperty("sheetHealthOnly", false);
        host.run("/damage Dev 8");
        host.run("respawn");
        assertEquals("30", SheetLoader.getServerSheet(host.player.m_20149_()).get("hitPoints").getAsString());
        assertEquals(30f, host.player.getHealth());
    }
}
