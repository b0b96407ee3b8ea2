/*
 * Drives a started Host through scripted input lines, then checks both the lines the host reports
 * and the state left on the server. The setup test fills class, species and level on the character
 * screen and reads them back from the server's copy of the sheet. The DM panel test spawns a
 * goblin and inspects the server level's entities. Each test starts its own Host over a fresh
 * temporary directory, so no sheet or entity carries over between them.
 */
package net.veldavia.dndsheets.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.Entity;
import net.veldavia.dndsheets.Disposition;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** Character setup's fields saved into the sheet, and the DM panel's "Spawn a monster" bringing an enemy in at the DM. */
class CharacterSetupAndDmPanelTest {
    @TempDir
    Path gameDir;

    @Test
    void characterSetupSavesClassSpeciesAndLevelIntoTheSheet() {
        Host host = Host.start(gameDir);
        host.run("key key.dndsheets.character");
        host.run("click Setup");
        host.run("click Class");
        host.run("type Wizard");
        host.run("click Species");
        host.run("type Elf");
        host.run("click Level");
        // The level field already holds one character, so a single backspace empties it before 3
        // is typed; otherwise the digit would be appended to it.
        host.run("key backspace");
        host.run("type 3");
        List<String> seen = host.run("click Confirm");
        // The summary joins species, a middle dot, class and level, so Elf, Wizard and 3 give
        // exactly this line.
        assertTrue(seen.contains("[text] Elf · Wizard 3"), seen::toString);
        JsonObject sheet = SheetLoader.getServerSheet(host.player.m_20149_());
        // The three keys are compared in one assertion, and each is stored as a JSON string, so
        // the level is expected as the string "3", not a number.
        assertEquals(List.of(new JsonPrimitive("Wizard"), new JsonPrimitive("Elf"), new JsonPrimitive("3")),
                Stream.of("characterClass", "characterRace", "level").map(sheet::get).toList(), sheet::toString);
    }

    @Test
    void theDmPanelSpawnsThePickedMonsterAsAnEnemyAtTheDm() {
        Host host = Host.start(gameDir);
        host.run("key key.dndsheets.dmpanel");
        host.run("click Spawn a monster");
        List<String> seen = host.run("click Goblin");
        // The spawn announcement carries the monster's armor class and hit points.
        assertTrue(seen.contains("[chat] Goblin appears (AC 15, 7 HP)."), seen::toString);
        // Entities are matched by this mod's monster id rather than by entity type.
        List<Entity> goblins = host.server.m_129783_().entities().stream()
                .filter(e -> "dndsheets:goblin".equals(MonsterRegistry.monsterIdOf(e))).toList();
        // Comparing against a one-element list proves that exactly one goblin exists and that it
        // is hostile.
        assertEquals(List.of(Disposition.Kind.HOSTILE), goblins.stream().map(Disposition::of).toList(), goblins::toString);
        // The goblin must stand within 2 of the player who clicked, the DM.
        assertTrue(goblins.get(0).m_20270_(host.player) < 2, goblins::toString);
    }
}
