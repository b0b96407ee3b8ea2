/*
 * Presses the spell keys with no screen open. learn puts the same SRD spells on both the server
 * and the client sheet, so either side finds them. Quick cast swaps CombatManager.dice for a fixed
 * source so the chat lines can be matched exactly, and the @AfterEach puts a JavaRandomSource
 * back.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.source.JavaRandomSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The spell keys with no screen open: R the spell wheel of the staff in hand, B the grimoire, V quick cast at the creature in the crosshair. */
class SpellKeysTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void dice() {
        // dice is a static field, so without this reset the fixed source from quick cast would
        // stay for every later test.
        CombatManager.dice = new JavaRandomSource();
    }

    /** The player's sheet, on the server and on the client, holds these SRD spells. */
    private static void learn(Host host, String... names) {
        // Both copies get the same list, so whichever sheet a key reads holds the spells.
        for (JsonObject sheet : List.of(SheetLoader.getServerSheet(host.player.m_20149_()), SheetLoader.getClientSheet())) {
            for (String name : names) sheet.getAsJsonArray("spells").add(SrdSpells.toSheetSpell(SrdSpells.find(name)));
        }
    }

    @Test
    void theSpellWheelPicksTheStaffsActiveSpell() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_staff:1b}");
        learn(host, "Fire Bolt", "Ray of Frost");
        List<String> wheel = host.run("key key.dndsheets.spell_wheel");
        assertTrue(wheel.containsAll(List.of("[screen] Spell wheel", "[text] Fire Bolt", "[text] Ray of Frost")), wheel::toString);
        host.run("key right");
        host.run("key right");
        List<String> picked = host.run("key enter");
        assertTrue(picked.containsAll(List.of("[bar] Active: Ray of Frost (2 of 2)", "[screen] none")), picked::toString);
        // The pick is written to the held stack, where quickSpellIdOf reads it back as
        // ray_of_frost.
        assertEquals("ray_of_frost", SpellRegistry.quickSpellIdOf(host.player.m_21205_()));
    }

    @Test
    void theGrimoireKeyOpensTheSheetsSpells() {
        Host host = Host.start(gameDir);
        learn(host, "Fire Bolt", "Shatter");
        List<String> seen = host.run("key key.dndsheets.grimoire");
        // A cantrip is labelled Cantrip and any other spell by Level and its number.
        assertTrue(seen.containsAll(List.of("[screen] Grimoire", "[button] ✔ Fire Bolt · Cantrip",
                "[button] ✔ Shatter · Level 2")), seen::toString);
    }

    @Test
    void quickCastCastsTheStaffsSpellAtTheCreatureInTheCrosshair() {
        Host host = Host.start(gameDir);
        // Every roll gives 10, or max when max is below 10, so a d20 shows 10 and Fire Bolt's d10
        // its top value of 10.
        CombatManager.dice = (n, min, max) -> IntStream.generate(() -> Math.min(max, 10)).limit(n);
        JsonObject sheet = SheetLoader.blankSheet("Aria");
        // Charisma 20 is a +5 modifier; the attack line shows +7 in all on the d20 of 10, for 17.
        sheet.addProperty("charisma", "20");
        sheet.getAsJsonArray("spells").add(SrdSpells.toSheetSpell(SrdSpells.find("Fire Bolt")));
        // Only the server sheet is saved here.
        SheetLoader.saveServer(sheet, host.player.m_20149_());
        host.run("/give @s minecraft:stick{dndsheets_staff:1b,dndsheets_spell:\"fire_bolt\"}");
        // A zombie carrying the goblin monster id is named Goblin in the lines checked.
        host.run("/summon minecraft:zombie 2 0 0 {ForgeData:{dndsheets:{monsterId:\"dndsheets:goblin\"}}}");
        // Aims the crosshair at the zombie, which quick cast takes as its target.
        host.run("look @e[type=minecraft:zombie,limit=1]");
        host.run("key key.dndsheets.quick_cast");
        List<String> seen = host.run("wait 1");
        assertTrue(seen.containsAll(List.of("[chat] Aria casts Fire Bolt at Goblin.",
                "[chat] Aria rolls Fire Bolt: d20 [10] +7 = 17", "[chat] Goblin takes 10 fire damage.")), seen::toString);
    }
}
