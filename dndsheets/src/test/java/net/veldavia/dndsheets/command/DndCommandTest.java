/*
 * Sends /dnd commands through a Host started fresh before each test and compares the chat lines it
 * reports, reading the chat components themselves where click behaviour matters. It covers the
 * full help and bare /dnd, help for one area or an unknown one, an old command name, /dnd distance
 * to summoned mobs, and the command count in the start log.
 */
package net.veldavia.dndsheets.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import standin.Host;

/** The /dnd tree, its help, the old command names and /dnd distance, typed as the player; the command count logged at start. */
class DndCommandTest {
    @TempDir
    Path gameDir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
    }

    @Test
    void helpListsEachAreaAsAClickableLine() {
        List<String> lines = host.run("/dnd help");
        assertEquals("[chat] D&D commands (click one to fill it in):", lines.get(0));
        assertTrue(lines.contains("[chat] /dnd distance — Distance in feet to a creature"), lines::toString);
        // The reported lines are plain text, so the click event is read from the chat component
        // whose text begins with the command.
        Component distance = host.chat.stream().filter(c -> c.getString().startsWith("/dnd distance")).findFirst().orElseThrow();
        ClickEvent click = distance.getStyle().getClickEvent();
        // SUGGEST_COMMAND fills the chat box instead of running the command; the trailing space
        // leaves room for the argument.
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.getAction());
        assertEquals("/dnd distance ", click.getValue());
        // Bare /dnd gives exactly the same help.
        assertEquals(lines, host.run("/dnd"));
    }

    @Test
    void helpOfOneAreaOrOfAnUnknownOne() {
        assertEquals(List.of("[chat] /dnd distance — Distance in feet to a creature"), host.run("/dnd help distance"));
        List<String> unknown = host.run("/dnd help nosuch");
        assertEquals(1, unknown.size());
        // The pattern allows other areas on either side of distance, so new areas can be added
        // while distance must still be listed.
        assertTrue(unknown.get(0).matches("\\[chat] Unknown value 'nosuch'\\. Use one of: (\\w+, )*distance(, \\w+)*"), unknown::toString);
    }

    @Test
    void anOldNameTellsTheNewFormAndRunsItInstead() {
        List<String> old = host.run("/dndguide");
        assertEquals("[chat] This command moved: use /dnd guide. The old name stops working in 2.5.0.", old.get(0));
        // Everything after the notice equals the new command's own output, which shows the old
        // name runs it.
        assertEquals(host.run("/dnd guide"), old.subList(1, old.size()));
    }

    @Test
    void distanceToASummonedMobIsRoundedToFiveFeet() {
        // The zombie is placed 3.7 blocks along x.
        host.run("/summon minecraft:zombie 3.7 0 0");
        // The distance, rounded to a multiple of five feet, reads 20.
        assertEquals(List.of("[chat] Zombie is 20 feet away."), host.run("/dnd distance @e[type=minecraft:zombie,limit=1]"));
        // A selector that matches nothing gives its own error instead of a distance.
        assertEquals(List.of("[chat] No entity was found"), host.run("/dnd distance @e[type=minecraft:pig,limit=1]"));
    }

    /**
     * The roots counted are /dnd and the four roll roots (roll, r, rollprivate, rp), not /sheet; the literals are
     * those five and the 27 below /dnd, its rp among them but not rp's say, whisper, shout and look.
     */
    @Test
    void startLogsTheCommandCount() {
        // The counts are exact, so adding or removing any counted literal breaks this line.
        assertTrue(host.log().contains("INFO dndsheets commands: roots=5 literals=32"), host.log()::toString);
    }
}
