/*
 * Covers the compendium, grimoire and spell editor screens, checking the lines the Host reports
 * and the spell as the server's sheet stores it. Rows are picked out from other output by their
 * [row] prefix. serverWitchBolt finds the spell by name on the server sheet and fails the test if
 * it is absent. The grimoire and editor tests put Witch Bolt straight onto the client sheet before
 * opening any screen, so they do not depend on the compendium.
 */
package net.veldavia.dndsheets.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SrdSpells;
import standin.Host;

/** The spell screens: the compendium's search, level filter and Add, the grimoire's Unprepare, the spell editor's Save after a resize. */
class SpellScreensTest {
    @TempDir
    Path gameDir;

    /** Witch Bolt as the server's sheet holds it. */
    private static JsonObject serverWitchBolt(Host host) {
        // Reads the server's copy, not the client's, so a pass shows the change was sent and
        // stored.
        JsonArray spells = SheetLoader.getServerSheet(host.player.m_20149_()).getAsJsonArray("spells");
        for (JsonElement spell : spells) {
            if (spell.getAsJsonObject().get("name").getAsString().equals("Witch Bolt")) return spell.getAsJsonObject();
        }
        // fail always throws; its generic return type lets it serve as the method's last
        // statement.
        return fail("No Witch Bolt on the server's sheet: " + spells);
    }

    private static List<String> rows(List<String> seen) {
        // Keeps only spell rows, in listed order, so the assertions can compare whole lists.
        return seen.stream().filter(l -> l.startsWith("[row]")).toList();
    }

    /** The client's sheet holds Witch Bolt, as if added earlier. */
    private static void learnWitchBolt() {
        // Converts the compendium entry into the sheet's spell form and appends it to the client
        // sheet only; the screens opened next read from and save to that sheet.
        SheetLoader.getClientSheet().getAsJsonArray("spells").add(SrdSpells.toSheetSpell(SrdSpells.find("Witch Bolt")));
    }

    @Test
    void theCompendiumSearchesFiltersByLevelAndAddsTheSpellToTheSheet() {
        Host host = Host.start(gameDir);
        List<String> opened = host.run("/dnd compendium");
        // The unfiltered list already includes higher-level spells such as Shatter at level 2.
        assertTrue(opened.contains("[screen] Spell compendium") && opened.contains("[row] 2 Shatter"), opened::toString);
        host.run("click Search spells");
        List<String> bolts = host.run("type bolt");
        // Search matches on the name, and results stay in level order with cantrips (C) first.
        assertEquals(List.of("[row] C Fire Bolt", "[row] 1 Guiding Bolt", "[row] 1 Witch Bolt"), rows(bolts), bolts::toString);
        host.run("click Level: all");
        // The button is labelled with its current filter and each click advances it, so two clicks
        // step from all past C to level 1, dropping Fire Bolt.
        List<String> levelOne = host.run("click Level: C");
        assertEquals(List.of("[row] 1 Guiding Bolt", "[row] 1 Witch Bolt"), rows(levelOne), levelOne::toString);

        host.run("click Witch Bolt");
        List<String> added = host.run("click Add");
        // An added spell is marked with a tick in the list.
        assertTrue(added.contains("[row] 1 Witch Bolt ✔"), added::toString);
        // The server's entry carries the compendium id.
        assertEquals("witch_bolt", serverWitchBolt(host).get("id").getAsString());
    }

    @Test
    void theGrimoireUnpreparesTheSelectedSpellOnTheSheet() {
        Host host = Host.start(gameDir);
        learnWitchBolt();
        host.run("key key.dndsheets.character");
        host.run("click Grimoire");
        host.run("click Witch Bolt");
        List<String> seen = host.run("click Unprepare");
        // Unpreparing changes the row's mark to an empty circle and the button to Prepare.
        assertTrue(seen.containsAll(List.of("[button] ○ Witch Bolt · Level 1", "[button] Prepare")), seen::toString);
        // String.valueOf turns a missing key into "null", so the test passes only when prepared is
        // stored as false.
        assertEquals("false", String.valueOf(serverWitchBolt(host).get("prepared")));
    }

    @Test
    void theSpellEditorsSaveChangesTheSheetsSpell() {
        Host host = Host.start(gameDir);
        learnWitchBolt();
        // The grimoire's own key reaches the editor without going through the character sheet.
        host.run("key key.dndsheets.grimoire");
        host.run("click Witch Bolt");
        host.run("click Edit");
        host.run("click Damage roll");
        host.run("key end");
        // The leading space keeps the addition apart from the dice already in the field.
        host.run("type  + 2");
        host.run("click A beam of crackling");
        host.run("key end");
        host.run("type  It crackles.");
        // A resize builds the boxes anew; what was typed stays in them.
        Minecraft.m_91087_().f_91080_.m_6575_(Minecraft.m_91087_(), 400, 250);
        List<String> saved = host.run("click Save");
        // Save returns to the character sheet, not to the grimoire it was opened from.
        assertTrue(saved.contains("[screen] Character sheet"), saved::toString);
        // Witch Bolt's stored damage was 1d12, so appending + 2 gives exactly this value.
        assertEquals("1d12 + 2", serverWitchBolt(host).get("damageRoll").getAsString());
        assertTrue(serverWitchBolt(host).get("description").getAsString().endsWith("It crackles."));
    }
}
