/*
 * Opens the character library from the sheet's Menu and reads its rows and buttons: the sheet
 * being played has Delete off, a new character has Delete and Play, and Play opens the sheet and
 * changes the server copy.
 */
package net.veldavia.dndsheets.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** The character library screen: the character being played cannot be deleted, and Play switches to the picked one. */
class CharacterPickerScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void theCharacterBeingPlayedIsNotOfferedForDeletionAndPlaySwitchesCharacters() {
        Host host = Host.start(gameDir);
        host.run("key key.dndsheets.character");
        host.run("click Menu");
        List<String> library = host.run("click Characters");
        // The default New Sheet is marked as playing here, so its Delete button is off.
        assertTrue(library.containsAll(List.of("[row] New Sheet Playing here  1", "[button] Delete (off)")), library::toString);

        List<String> made = host.run("click New");
        // New selects the character it made, which is not being played, so Delete is on for it.
        assertTrue(made.containsAll(List.of("[row] New character 1", "[button] Delete", "[button] Play")), made::toString);
        List<String> played = host.run("click Play");
        assertTrue(played.containsAll(List.of("[screen] Character sheet", "[field] New character")), played::toString);
        // The server sheet now carries the new character's name.
        assertEquals("New character", SheetLoader.getServerSheet(host.player.m_20149_()).get("characterName").getAsString());
    }
}
