/*
 * Uses the client's CharacterLibrary directly to create, duplicate, play and delete characters,
 * checking the listed names, the server sheet one tick later, and current(). The @AfterEach
 * deletes every stored character by its ID field, so entries from one test do not appear in the
 * next. The second test sets the test-mode flag on the server, then plays a new character and
 * reads the client sheet.
 */
package net.veldavia.dndsheets.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.TestMode;
import standin.Host;

/** The client's characters: made, copied, deleted and played; a switch re-sends the test-mode flag. */
class CharacterLibraryTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void forgetCharacters() {
        // all() lists whole sheets, so each is deleted by its ID string.
        CharacterLibrary.all().forEach(c -> CharacterLibrary.delete(c.get(CharacterLibrary.ID).getAsString()));
    }

    private static String id(JsonObject sheet) {
        return sheet.get(CharacterLibrary.ID).getAsString();
    }

    @Test
    void charactersAreMadeCopiedDeletedAndPlayed() {
        Host host = Host.start(gameDir);
        JsonObject aria = CharacterLibrary.create("Aria");
        // The duplicate gets (copy) appended to the name and an ID of its own, which current()
        // later returns.
        JsonObject copy = CharacterLibrary.duplicate(aria);
        List<String> names = CharacterLibrary.all().stream().map(CharacterLibrary::name).toList();
        assertTrue(names.containsAll(List.of("Aria", "Aria (copy)")), names::toString);

        CharacterLibrary.play(copy);
        // One tick after play, the server sheet for the player holds the played character.
        host.run("wait 1");
        assertEquals("Aria (copy)", SheetLoader.getServerSheet(host.player.m_20149_()).get("characterName").getAsString());
        assertEquals(id(copy), CharacterLibrary.current());
        // Deleting a character other than the one played is allowed; get then returns null for
        // that id.
        CharacterLibrary.delete(id(aria));
        assertNull(CharacterLibrary.get(id(aria)));
    }

    @Test
    void aCharacterSwitchSendsTheTestModeFlagToTheClient() {
        Host host = Host.start(gameDir);
        // The flag is set per player UUID, and the switch that follows carries it to the client
        // sheet.
        TestMode.set(host.player.m_20148_(), true);
        CharacterLibrary.play(CharacterLibrary.create("Bram"));
        host.run("wait 1");
        assertTrue(SheetLoader.getClientSheet().get("testMode").getAsBoolean());
        TestMode.set(host.player.m_20148_(), false);
        CharacterLibrary.play(CharacterLibrary.create("Cass"));
        host.run("wait 1");
        // When the flag is off, the key is absent, not false.
        assertFalse(SheetLoader.getClientSheet().has("testMode"));
    }
}
