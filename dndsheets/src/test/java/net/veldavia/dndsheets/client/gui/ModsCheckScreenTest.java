/*
 * Runs two Hosts over the same game directory, so the silenced list written in the first run is
 * read by the second. The first run reports only curios as installed, closes the welcome and
 * watches the optional-mods check open. The second run checks that the check stays shut until it
 * is asked for with /dnd mods.
 */
package net.veldavia.dndsheets.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.ClientConfig;
import standin.Host;

/** The client's optional mods differ from the server's: the check opens once the welcome is closed; silenced, it stays shut. */
class ModsCheckScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void aMismatchOpensTheCheckUntilSilenced() {
        Host host = Host.start(gameDir);
        host.run("mods curios");
        host.run("wait 60");
        // The check is held back while the welcome is showing, so the welcome must be closed
        // first.
        host.run("click Close");
        List<String> seen = host.run("wait 25");
        assertTrue(seen.contains("[screen] Optional mods"), seen::toString);
        assertTrue(seen.contains("[button] ✗ Patchouli · Missing here"), seen::toString);
        host.run("click Don't warn again");
        // Silencing records every optional mod missing from this client in sorted order; curios is
        // absent because the client reported having it.
        assertEquals("jade,origins,origins_classes,patchouli,pehkui", ClientConfig.silencedMissingMods());

        host = Host.start(gameDir);
        host.run("mods curios");
        // Ninety ticks is longer than the first run needed, so no check appearing in that time
        // shows the silenced list held.
        assertTrue(host.run("wait 90").stream().noneMatch(l -> l.equals("[screen] Optional mods")));
        assertTrue(host.run("/dnd mods").contains("[screen] Optional mods"));
    }
}
