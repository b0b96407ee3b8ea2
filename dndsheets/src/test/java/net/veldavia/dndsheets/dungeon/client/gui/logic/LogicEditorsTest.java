/*
 * Walks three editors reached from /dnd dungeon logic by clicks, keys and typing. It then checks
 * both what the screens report and what LogicStore now holds. The run helper gathers every line
 * the steps return, in order, so a message from any step can be asserted. New entries get ids made
 * from their names: New trigger becomes new_trigger, and Find the idol becomes find_the_idol.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicStore;
import net.minecraft.client.Minecraft;
import standin.Host;

/** The logic editors reached from /dnd dungeon logic: a new trigger and a new objective saved, and the logic as text checked and applied. */
class LogicEditorsTest {
    @TempDir
    Path gameDir;

    /**
     * Runs each line in turn and returns all their output joined in order, not just the last
     * step's.
     */
    private static List<String> run(Host host, String... lines) {
        List<String> seen = new ArrayList<>();
        for (String line : lines) seen.addAll(host.run(line));
        return seen;
    }

    @Test
    void aTriggerMadeOnItsScreenIsSaved() {
        Host host = Host.start(gameDir);
        // scroll 5 brings only by hand into view, and scroll 10 brings Save into view. key tab
        // moves into the line's text field before Beware is typed.
        run(host, "/dnd dungeon logic", "click New trigger", "click Pick what sets it off", "scroll 5", "click only by hand",
                "click Add a step", "click say a line", "key tab", "type Beware", "click Confirm", "click everyone near", "scroll 10");
        List<String> saved = host.run("click Save");

        assertTrue(saved.contains("[chat] Saved new_trigger."), saved::toString);
        // The trigger list now shows the new entry under its display name, with the state waiting.
        assertTrue(saved.contains("[button] New trigger · waiting"), saved::toString);
        DungeonLogic.Trigger trigger = LogicStore.get().trigger("new_trigger");
        // The choice only by hand is stored as the manual type.
        assertEquals("manual", DungeonLogic.type(trigger.when));
        // The step is stored as JSON, with everyone near kept as to all.
        assertEquals("{\"say\":{\"text\":\"Beware\",\"to\":\"all\"}}", trigger.then.get(0).toString());
    }

    @Test
    void anObjectiveMadeOnItsScreenIsSavedAndShownOnTheBoard() {
        Host host = Host.start(gameDir);
        // Title, then the state cycled from pending to done.
        List<String> saved = run(host, "/dnd dungeon logic", "click New objective", "key tab", "type Find the idol",
                "click pending", "click Confirm");

        // The typed title becomes the id find_the_idol.
        assertTrue(saved.contains("[chat] Saved find_the_idol."), saved::toString);
        List<String> board = host.run("/dnd objectives");
        // ✔ (U+2714) marks a done objective on the board, so the pending-to-done click took
        // effect.
        assertTrue(board.contains("[button] \u2714 Find the idol"), board::toString);
    }

    @Test
    void theLogicAsTextShowsItsErrorsAndIsApplied() {
        Host host = Host.start(gameDir);
        run(host, "/dnd dungeon logic", "click All logic as text");
        // The JSON set here is what the Paste click below brings into the text screen.
        Minecraft.m_91087_().f_91068_.m_90911_("{\"objectives\": [{\"id\": \"Idol!\", \"title\": \"Find the idol\"}]}");
        List<String> checked = run(host, "click Paste", "click Check");
        assertTrue(checked.contains("[text] line 1 · objectives[0].id: bad id Idol! (a-z, 0-9 and _)"), checked::toString);
        // A failed check stores nothing.
        assertTrue(LogicStore.get().objectives.isEmpty());

        Minecraft.m_91087_().f_91068_.m_90911_("{\"objectives\": [{\"id\": \"idol\", \"title\": \"Find the idol\"}]}");
        List<String> applied = run(host, "click Paste", "click Apply");
        // Apply both imports the one objective and reports No errors in the screen's error line.
        assertTrue(applied.containsAll(List.of("[chat] Imported 1 entries.", "[text] No errors.")), applied::toString);
        assertEquals("Find the idol", LogicStore.get().objective("idol").title);
    }
}
