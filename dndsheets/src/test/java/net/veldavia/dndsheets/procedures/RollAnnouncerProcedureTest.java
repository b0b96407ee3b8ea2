/*
 * Sends a SheetRollButtonMessage as if the button were pressed on the host's sheet, with a second
 * player, Ann, online. It checks the chat line naming a 1d20 + 0 Initiative roll and the same line
 * sent to Ann. It also checks the total stored in RollForInitiativeApi.INITIATIVE for the host
 * player, the overlay's last-roll text, and that exactly one dndsheets:dice sound played.
 */
package net.veldavia.dndsheets.procedures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.toonilooni.rollforinitiative.api.RollForInitiativeApi;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.DiceRollOverlay;
import net.veldavia.dndsheets.network.SheetRollButtonMessage;
import standin.Host;

/** The sheet's roll buttons: a labelled roll for everyone with the dice sound, the die on screen, initiative to the tracker. */
class RollAnnouncerProcedureTest {
    @TempDir
    Path gameDir;

    @Test
    void aRollButtonRollsForAllWithTheDiceSoundShowsTheDieAndTellsTheTrackerTheInitiative() {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        SheetLoader.getServerSheet(host.player.m_20149_()).addProperty("physicalDice", false);

        // The test expects these arguments to yield an Initiative roll of 1d20 + 0.
        DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetRollButtonMessage(0, 6, 0, false));
        List<String> seen = host.run("wait 1");
        // Group 1 holds the total, which the later checks compare with the tracker and the
        // overlay.
        Matcher m = Pattern.compile("\\[chat] New Sheet rolled a 1d20 \\[\\d+] \\+ 0 = (\\d+) \\(Initiative\\)").matcher(seen.get(0));
        assertTrue(m.matches(), seen::toString);
        // substring(7) drops the 7-character "[chat] " prefix, so Ann must get exactly the same
        // text.
        assertEquals("[Ann] " + seen.get(0).substring(7), seen.get(1));
        assertEquals(Integer.valueOf(m.group(1)), RollForInitiativeApi.INITIATIVE.get(host.player.m_20148_()));
        assertEquals("Last roll: " + m.group(1) + " (New Sheet)", DiceRollOverlay.lastRoll().getString());
        assertEquals(List.of("dndsheets:dice"), host.server.m_129783_().soundsPlayed.stream().map(Object::toString).toList());
    }
}
