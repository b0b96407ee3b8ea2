/*
 * Runs /dnd guide for two roles and once from the server console, checking the guide entry opened
 * or the log. The one-argument start gives an operator and the start with 0 a plain player, so
 * each run lands on its own role's entry.
 */
package net.veldavia.dndsheets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** /dnd guide opens the guide at the entry for the player's role. */
class GuideCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void anOperatorAndAPlayerGetTheirOwnEntries() {
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:dm/panel"),
                Host.start(gameDir).run("/dnd guide"));
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:first_steps/getting_started"),
                Host.start(gameDir, 0).run("/dnd guide"));
    }

    @Test
    void theConsoleIsNoPlayer() {
        Host host = Host.start(gameDir);
        // Runs the command from the server itself with no player attached; the refusal then
        // appears only in the log.
        host.server.m_129892_().m_230957_(host.server.m_129893_(), "/dnd guide");
        assertTrue(host.log().contains("INFO A player is required to run this command here"), host.log()::toString);
    }
}
