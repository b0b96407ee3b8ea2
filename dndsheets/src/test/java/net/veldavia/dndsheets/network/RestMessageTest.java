/*
 * Before each test, a host starts with a second player, Alice, and the host's sheet takes 4
 * damage. Alice then proposes a long rest from the DM panel. Accepting restores hit points and
 * sends the rest message to both players, while rejecting keeps the damage and tells Alice who
 * refused.
 */
package net.veldavia.dndsheets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** Alice proposes a long rest from the player's menu; the player's answer decides it for both. */
class RestMessageTest {
    @TempDir
    Path gameDir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(gameDir, 0);
        host.run("join Alice");
        // The sheet loses 4 hit points before each test, so hp() reads 6 until a rest, and an
        // accepted rest brings it back to 10.
        host.run("/sheet damage 4");
    }

    /**
     * Returns what the host player sees one tick after the host presses the DM panel key and Alice
     * clicks the proposal.
     */
    private List<String> propose() {
        host.run("key key.dndsheets.dmpanel");
        host.run("as Alice click Propose a long rest");
        return host.run("wait 1");
    }

    private String hp() {
        // Reads hitPoints as a string from the server's copy of the host player's sheet.
        return SheetLoader.getServerSheet(host.player.m_20149_()).get("hitPoints").getAsString();
    }

    @Test
    void whenEveryoneAcceptsEveryoneRests() {
        assertTrue(propose().contains("[text] Alice proposes a long rest."));
        List<String> seen = host.run("click Accept");
        assertTrue(seen.contains("[chat] The party takes a long rest: HP and spell slots restored."), seen::toString);
        assertTrue(seen.contains("[Alice] The party takes a long rest: HP and spell slots restored."), seen::toString);
        assertEquals("10", hp());
    }

    @Test
    void oneRejectionStopsTheRestForAll() {
        propose();
        List<String> seen = host.run("click Reject");
        assertTrue(seen.contains("[Alice] Dev rejected the rest."), seen::toString);
        assertEquals("6", hp());
    }
}
