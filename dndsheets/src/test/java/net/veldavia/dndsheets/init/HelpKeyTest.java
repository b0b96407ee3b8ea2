/*
 * Drives a host by text commands. The help key with no screen open shows the Keys screen with a
 * help button, and pressing it again there opens the guide at the keys entry. After closing,
 * reopening Keys and clicking ? reaches the same entry.
 */
package net.veldavia.dndsheets.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The help key: the key reference with no screen open, a screen's guide entry over it. */
class HelpKeyTest {
    @TempDir
    Path gameDir;

    @Test
    void helpOpensTheKeyReferenceThenItsGuideEntry() {
        Host host = Host.start(gameDir);
        List<String> keys = host.run("key key.dndsheets.help");
        assertEquals("[screen] Keys", keys.get(0));
        assertTrue(keys.contains("[button] Help for this screen"), keys::toString);
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:first_steps/keys"), host.run("key key.dndsheets.help"));
        host.run("close");
        host.run("key key.dndsheets.help");
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:first_steps/keys"), host.run("click ?"));
    }
}
