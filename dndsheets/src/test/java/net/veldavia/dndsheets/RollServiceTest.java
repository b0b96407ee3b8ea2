/*
 * Rolls 1d20 + $dex from a sheet with dexterity 14 through RollService and watches the host's
 * output until the dice land. The callback fills total[0], which must match the number in the chat
 * line.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.geryu.polyhedrals.api.PolyhedralsAPI;
import standin.Host;

/** A roll from a sheet with thrown dice: nothing until they land, then the line, the total, and no dice sound. */
class RollServiceTest {
    @TempDir
    Path gameDir;

    @Test
    void thrownDiceReportWhenTheyLand() {
        Host host = Host.start(gameDir);
        // A one-element array lets the lambda write the total; -1 marks that the callback has not
        // run.
        int[] total = {-1};
        RollService.roll(host.player, JsonParser.parseString("{characterName:'Aria', dexterity:'14'}").getAsJsonObject(),
                List.of("1d20 + $dex"), List.of("Stealth"), t -> total[0] = t);
        // After 5 ticks nothing is printed yet, because the result waits for the dice to land.
        assertEquals(List.of(), host.run("wait 5"));
        List<String> seen = host.run("wait " + PolyhedralsAPI.LANDING_TICKS);
        // $dex becomes +2 for dexterity 14, since (14 - 10) / 2 = 2, so the expression reads
        // 1d20+2.
        Matcher m = Pattern.compile("\\[chat] Aria rolled (\\d+) \\(1d20\\+2: \\[\\d+]\\) - Stealth.*").matcher(seen.get(0));
        assertTrue(m.matches(), seen::toString);
        assertEquals(Integer.parseInt(m.group(1)), total[0]);
        // The level records no sound for this roll.
        assertTrue(host.server.m_129783_().soundsPlayed.isEmpty());
    }
}
