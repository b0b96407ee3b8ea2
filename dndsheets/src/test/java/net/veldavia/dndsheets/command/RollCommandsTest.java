/*
 * Rolls with the short /r and /rp and with /roll as the host player, with Ann joined, and checks
 * who sees each line. Virtual dice are set on the server sheet so results arrive at once.
 */
package net.veldavia.dndsheets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** /roll goes to everyone, /rollprivate to the roller alone, and a bad expression gets an error. */
class RollCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void aPublicRollIsSeenByOthersAndAPrivateOneIsNot() {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        SheetLoader.getServerSheet(host.player.m_20149_()).addProperty("physicalDice", false);

        List<String> seen = host.run("/r 1d20 + 3");
        // Drops the step hint bar, which is not part of the roll's output.
        seen.removeIf(line -> line.startsWith("[bar] Next step"));
        assertEquals(2, seen.size(), seen::toString);
        assertTrue(seen.get(0).matches("\\[chat] New Sheet rolled a 1d20 \\[\\d+] \\+ 3 = \\d+"), seen::toString);
        // Ann's line is the host's line with its seven-character "[chat] " prefix replaced by
        // "[Ann] ".
        assertEquals("[Ann] " + seen.get(0).substring(7), seen.get(1));
        List<String> secret = host.run("/rp 2d6");
        // Only one line appears: the private roll never reaches Ann.
        assertEquals(1, secret.size(), secret::toString);
        assertTrue(secret.get(0).startsWith("[chat] New Sheet rolled a 2d6 ["));
        // An incomplete expression is refused with examples of valid ones.
        assertEquals(List.of("[chat] Can't roll \"1d\". Try 1d20 + $dex or 2d6 + 3."), host.run("/roll 1d"));
    }
}
