package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.geryu.polyhedrals.api.PolyhedralsAPI;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** Rolls from a sheet, virtual and with thrown dice, as every player sees them. */
class RollServiceTest {
    @TempDir
    Path gameDir;
    Host host;
    final List<String> annSaw = new ArrayList<>();
    final int[] total = {-1};

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
        ServerPlayer ann = host.join("Ann", 0);
        ann.messages = (c, bar) -> annSaw.add(c.getString());
    }

    private static JsonObject sheet(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void aVirtualRollGoesToEveryoneWithTheDiceSound() {
        RollService.roll(host.player, sheet("{characterName:'Aria', dexterity:'14', physicalDice:false}"),
                List.of("1d20 + $dex"), List.of("Stealth"), t -> total[0] = t);
        List<String> seen = host.run("wait 1");
        assertEquals(1, seen.size(), seen::toString);
        Matcher m = Pattern.compile("\\[chat] Aria rolled a 1d20 \\[(\\d+)] \\+ 2 = (\\d+) \\(Stealth\\)").matcher(seen.get(0));
        assertTrue(m.matches(), seen.get(0));
        assertEquals(Integer.parseInt(m.group(1)) + 2, Integer.parseInt(m.group(2)));
        assertEquals(Integer.parseInt(m.group(2)), total[0]);
        assertEquals(List.of(seen.get(0).substring("[chat] ".length())), annSaw);
        assertEquals("dndsheets:dice", host.server.m_129783_().soundsPlayed.get(0).toString());
    }

    @Test
    void thrownDiceReportWhenTheyLand() {
        PolyhedralsAPI.random = new Random(7);
        RollService.roll(host.player, sheet("{characterName:'Aria', dexterity:'14'}"),
                List.of("1d20 + $dex"), List.of("Stealth"), t -> total[0] = t);
        assertEquals(List.of(), host.run("wait 5"));
        List<String> seen = host.run("wait " + PolyhedralsAPI.LANDING_TICKS);
        Matcher m = Pattern.compile("\\[chat] Aria rolled (\\d+) \\(1d20\\+2: \\[(\\d+)]\\) - Stealth.*").matcher(seen.get(0));
        assertTrue(m.matches(), seen::toString);
        assertEquals(Integer.parseInt(m.group(2)) + 2, Integer.parseInt(m.group(1)));
        assertEquals(Integer.parseInt(m.group(1)), total[0]);
        assertTrue(host.server.m_129783_().soundsPlayed.isEmpty());
    }
}
