/*
 * Runs /sheet commands as the host player and compares chat lines, the client's copy of the sheet
 * and command completions. The HP test joins Ann and Bo, then moves Bo to campaign 2, so only Ann
 * hears the damage. The roll test adds a Longsword attack and a Fire Bolt spell to the server
 * sheet, then rolls skills, attacks and spells by full or partial name.
 */
package net.veldavia.dndsheets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** /sheet typed as the player: HP changes told to the players of the sheet's campaign and kept in the client copy; rolls by name. */
class SheetCommandsTest {
    @TempDir
    Path gameDir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
    }

    @Test
    void damageGoesThroughTempHpFirstReachesTheCampaignAndBadAmountsAreRefused() {
        // A rest first brings HP to full, 10 on a new sheet, so the numbers below start from known
        // values.
        host.run("/sheet rest");
        assertEquals(List.of("[chat] New Sheet has 5 temporary HP"), host.run("/sheet temphp 5"));
        host.run("join Ann");
        host.run("join Bo");
        host.run("as Bo /sheet campaign 2");
        // 7 damage: the 5 temporary HP absorb 5, and the remaining 2 take 10 down to 8.
        String damage = "New Sheet takes 7 damage (10 -> 8 HP, 5 absorbed by temp HP)";
        assertEquals(List.of("[chat] " + damage, "[Ann] " + damage), host.run("/sheet damage 7"));
        // The client copy already holds the new HP.
        assertEquals("8", SheetLoader.getClientSheet().get("hitPoints").getAsString());
        // A word is refused; the message shows a signed number for damage or healing and an
        // unsigned one to set HP.
        assertEquals(List.of("[chat] Use a number: -20 to take damage, +5 to heal, or 30 to set HP."), host.run("/sheet health ten"));
        assertEquals(List.of("[chat] New Sheet  HP 8/10  AC 10"), host.run("/sheet status"));
    }

    @Test
    void rollByNameFindsSkillsAttacksAndSpells() {
        JsonObject sheet = SheetLoader.getServerSheet(host.player.m_20149_());
        sheet.addProperty("physicalDice", false);
        // Gson's lenient parsing accepts the unquoted keys and single quotes; each roll pair holds
        // a filled roll and an empty one.
        sheet.getAsJsonArray("attacks").add(JsonParser.parseString("{name:'Longsword', rolls:[[{context:'Damage Roll', "
                + "expression:'1d8 + $str'},{context:'',expression:''}],[{context:'Attack Roll',expression:'1d20 + $prof'},{context:'',expression:''}]]}"));
        sheet.getAsJsonArray("spells").add(JsonParser.parseString("{name:'Fire Bolt', attackRoll:'1d20 + 5', damageRoll:'1d10'}"));
        var dispatcher = host.server.m_129892_().m_82094_();
        // Asks the dispatcher for completions of "sheet roll l": only longsword is offered, in
        // lower case.
        var suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("sheet roll l", host.player.m_20203_())).join();
        assertEquals(List.of("longsword"), suggested.getList().stream().map(x -> x.getText()).toList());
        List<String> seen = host.run("/sheet roll stealth");
        // A new sheet's Stealth adds 0.
        assertTrue(seen.get(0).matches("\\[chat] New Sheet rolled a 1d20 \\[\\d+] \\+ 0 = \\d+ \\(Stealth\\)"), seen::toString);
        // The partial name finds the Longsword and rolls its Attack Roll, not the Damage Roll
        // listed first; $prof adds 2.
        assertTrue(host.run("/sheet roll long").get(0).matches(".* \\+ 2 = \\d+ \\(Longsword: Attack Roll\\)"));
        // Adding "damage" after the spell name rolls its damageRoll, with nothing added to the
        // d10.
        assertTrue(host.run("/sheet roll fire bolt damage").get(0).matches(".*1d10 \\[\\d+] = \\d+ \\(Fire Bolt damage\\)"));
        assertEquals(List.of("[chat] Nothing on your sheet called that. Try a skill (stealth), an ability (dex, dex save), "
                + "initiative, an attack or a spell."), host.run("/sheet roll lute"));
    }
}
