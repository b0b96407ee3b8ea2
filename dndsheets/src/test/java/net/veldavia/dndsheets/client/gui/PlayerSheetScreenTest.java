/*
 * Plays the character sheet screen through Host input lines and checks the results on the server's
 * copy of the sheet, which the client saves to. Helpers read that server copy, append text to the
 * Character name field, and search the reported lines for a fragment. The first test covers typed
 * fields, public and private rolls and the proficiency toggle. The second covers the ctrl-click
 * formula editor, adding and deleting attacks, scrolling a long attack list, and the spell slot
 * count.
 */
package net.veldavia.dndsheets.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import net.minecraft.client.Minecraft;
import standin.Host;

/** The character sheet as the player works it: typed fields saved, roll buttons, the skill pip, the formula editor, attacks. */
class PlayerSheetScreenTest {
    @TempDir
    Path gameDir;

    private static JsonObject serverSheet(Host host) {
        return SheetLoader.getServerSheet(host.player.m_20149_());
    }

    /**
     * Moves to the end of the field before typing, so each call appends to the name instead of
     * inserting at the cursor.
     */
    private static void type(Host host, String text) {
        host.run("click Character name");
        host.run("key end");
        host.run("type " + text);
    }

    /**
     * Matches by substring because roll lines end in dice results the test cannot predict.
     */
    private static boolean saw(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void typedFieldsAreSavedAndRollButtonsRollForAllOrPrivately() {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        // Virtual dice roll at once; the sheet the client saves carries the choice.
        SheetLoader.getClientSheet().addProperty("physicalDice", false);
        // 5 damage from a full 20 leaves 15, which the sheet shows as current over maximum when it
        // opens.
        host.run("/damage @s 5");
        assertTrue(host.run("key key.dndsheets.character").contains("[text] 15 / 20"));
        host.run("click Character name");
        // The text to type follows the command word after one space, so the second space is typed,
        // giving "New Sheet the Bold".
        host.run("type  the Bold");

        // The assertion right after this click shows that the typed name has already reached the
        // server sheet.
        List<String> seen = host.run("click Roll Strength");
        assertEquals("New Sheet the Bold", serverSheet(host).get("characterName").getAsString());
        assertTrue(saw(seen, "[Ann] New Sheet the Bold rolled"), seen::toString);
        // A shift click rolls privately: the check's label is shown, but no line goes to Ann.
        List<String> secret = host.run("shift click Roll Dexterity");
        assertTrue(saw(secret, "(Dexterity check)") && !saw(secret, "[Ann]"), secret::toString);

        host.run("click Skills");
        host.run("click Toggle proficiency");
        // Toggling proficiency on the first skill appends + $prof to its stored formula.
        assertTrue(serverSheet(host).getAsJsonArray("skills").get(0).getAsString().endsWith("+ $prof"));
        // With proficiency, Athletics now shows a total modifier of 2 after the dice.
        assertTrue(saw(host.run("click Roll Athletics"), "+ 2 = "));
    }

    @Test
    void theFormulaEditorSavesIntoTheSheetAndAttacksComeAndGo() {
        Host host = Host.start(gameDir);
        host.run("key key.dndsheets.character");
        host.run("ctrl click Roll Dexterity");
        // A ctrl click opens the formula editor instead of rolling.
        assertInstanceOf(RollFormulaScreen.class, Minecraft.m_91087_().f_91080_);
        host.run("click PROF");
        host.run("click Save");
        assertInstanceOf(PlayerSheetScreen.class, Minecraft.m_91087_().f_91080_);
        // Index 1 of checks holds Dexterity's formula, and PROF appended $prof to it.
        assertEquals("1d20 + $dex + $prof", serverSheet(host).getAsJsonArray("checks").get(1).getAsString());

        // A name typed on the Combat tab is kept through adding, deleting and scrolling attacks.
        host.run("click Combat");
        type(host, " the Bold");
        host.run("click Add attack");
        assertEquals(1, serverSheet(host).getAsJsonArray("attacks").size());
        assertEquals("New Sheet the Bold", serverSheet(host).get("characterName").getAsString());
        type(host, " Jr");
        host.run("click Delete");
        host.run("click Yes");
        assertTrue(serverSheet(host).getAsJsonArray("attacks").isEmpty());
        // Twelve empty attacks added directly to the client sheet make the Combat list long enough
        // to scroll; clicking Combat again rebuilds the list with them.
        for (int i = 0; i < 12; i++) SheetLoader.getClientSheet().getAsJsonArray("attacks").add(new JsonObject());
        host.run("click Combat");
        type(host, " III");
        host.run("scroll 1");
        type(host, " IV");
        // A press low on the list's scroll bar.
        host.run("mouse 446 218");
        // One tick lets the press on the scroll bar be handled before the name field is read.
        List<String> seen = host.run("wait 1");
        // Every appended piece survived adding an attack, deleting it with its confirmation,
        // rebuilding the tab and scrolling.
        assertTrue(seen.contains("[field] New Sheet the Bold Jr III IV"), seen::toString);

        SheetLoader.getClientSheet().getAsJsonArray("spellSlots").get(0).getAsJsonObject().addProperty("total", 3);
        SheetLoader.getClientSheet().getAsJsonArray("spellSlots").get(0).getAsJsonObject().addProperty("used", 1);
        // The Spells tab shows slots left over the total: 3 total minus 1 used gives 2 / 3.
        assertTrue(host.run("click Spells").contains("[text] 2 / 3"));
    }
}
