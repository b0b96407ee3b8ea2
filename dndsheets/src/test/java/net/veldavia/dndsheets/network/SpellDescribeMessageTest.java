/*
 * Writes a pack file into the spell pack folder with one full spell and one that has no level,
 * reloads, and expects one spell loaded and tagged with its file name. The file is deleted in
 * finally so that no later test sees it. The test then appends that spell to the sheet's spells
 * and sends SpellDescribeMessage(0), expecting the card in chat for the sender and for Ann.
 */
package net.veldavia.dndsheets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SpellPacks;
import net.veldavia.dndsheets.SrdSpells;
import standin.Host;

/** Spell packs reload from the game folder, and a sheet spell's card goes to every player. */
class SpellDescribeMessageTest {
    @TempDir
    Path gameDir;

    @Test
    void packsReloadAndASpellCardIsShownToAll() throws IOException {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        Path pack = SpellPacks.SPELL_PACK_DIR.resolve("frost.json");
        Files.createDirectories(pack.getParent());
        // Keys are unquoted and strings single-quoted; the second entry has no level, and the
        // reload counts only the first.
        Files.writeString(pack, "[{name:'Frost Lance', level:2, school:'Evocation', range:'60 feet'}, {name:'No Level'}]");
        try {
            assertEquals(List.of("[chat] Loaded 1 pack spells"), host.run("/sheet reloadspells"));
            assertEquals("frost.json", SrdSpells.custom().get(0).get("pack").getAsString());
        } finally {
            Files.delete(pack);
        }

        // The 0 in the message has to point at this spell in the sheet's spells array.
        SheetLoader.getServerSheet(host.player.m_20149_()).getAsJsonArray("spells").add(SrdSpells.custom().get(0));
        DndsheetsMod.PACKET_HANDLER.sendToServer(new SpellDescribeMessage(0));
        // The card's lines arrive joined by newlines as a single chat line; New Sheet is the name
        // on a sheet the test never renames.
        List<String> card = List.of("New Sheet casts Frost Lance (2nd-level evocation)", "Range: 60 feet");
        assertEquals(List.of("[chat] " + String.join("\n", card), "[Ann] " + String.join("\n", card)), host.run("wait 1"));
    }
}
