/*
 * Sends a Perception roll request from the host to a joined player, Ann, answers it as Ann and
 * checks what each side sees, then switches the host to whisper mode for plain chat. Ann's sheet
 * is changed on the server beforehand so that the answer is predictable.
 */
package net.veldavia.dndsheets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import standin.Host;

/** The DM's roll request reaches the players near, and an answer rolls from the sheet against the DC; chat with a verb. */
class RoleplayCommandTest {
    @TempDir
    Path gameDir;

    @Test
    void aRollRequestIsAnsweredFromTheSheetAgainstItsDc() {
        Host host = Host.start(gameDir);
        host.run("join Ann");
        JsonObject ann = SheetLoader.getServerSheet(host.server.m_6846_().m_11255_("Ann").m_20149_());
        // Virtual dice let the answer roll at once.
        ann.addProperty("physicalDice", false);
        // Replacing skill 12 with the constant formula 15 makes the Perception result exactly 15,
        // with no dice.
        ann.getAsJsonArray("skills").set(12, new com.google.gson.JsonPrimitive("15"));

        List<String> asked = host.run("/dnd rollrequest skill perception 12 near");
        // The request number is captured so that the answer can name it.
        Matcher sent = Pattern.compile("\\[chat] Roll request #(\\d+) \\(Perception check\\) sent to 1 players\\.").matcher(asked.get(0));
        assertTrue(sent.matches(), asked::toString);
        assertEquals("[Ann] Dev asks you to roll: Perception check. [Roll]", asked.get(1));
        List<String> answered = host.run("as Ann /dnd answer " + sent.group(1));
        // 15 meets DC 12, so both the DM and Ann read success.
        assertTrue(answered.containsAll(List.of("[chat] New Sheet: Perception check 15 against DC 12, success",
                "[Ann] New Sheet: Perception check 15 against DC 12, success")), answered::toString);
        // Answering the same number again is refused, so a request can be answered only once.
        assertEquals(List.of("[Ann] There is no roll request of that number for you."), host.run("as Ann /dnd answer " + sent.group(1)));
        assertEquals(List.of("[chat] No roll request sent: check the roll, the DC and the players."),
                host.run("/dnd rollrequest save wis x near"));

        host.run("/dnd rp whisper");
        // In whisper mode, plain chat carries the verb and still reaches Ann.
        assertEquals(List.of("[chat] Dev whispers: psst", "[Ann] Dev whispers: psst"), host.run("chat psst"));
    }
}
