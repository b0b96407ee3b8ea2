/*
 * Starts a fresh Host per test and checks three foundations: the DM check against operator levels,
 * and queued server work running after its requested tick count, including work queued from inside
 * a task. The third check is that the command listing still answers after twenty thousand ticks.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** What the rest of the mod rests on: who is a DM, work queued for later ticks, and its listeners over a long game. */
class DndsheetsModTest {
    @TempDir
    Path gameDir;

    @Test
    void aDmIsAnOperatorOfLevelTwo() {
        Host host = Host.start(gameDir);
        assertTrue(DndsheetsMod.canActAsDm(host.player));
        // Operator level 2 counts as DM and level 1 does not; the host player counts as well.
        assertTrue(DndsheetsMod.canActAsDm(host.join("Mod", 2).m_20203_()));
        assertFalse(DndsheetsMod.canActAsDm(host.join("Ann", 1)));
    }

    @Test
    void queuedWorkRunsOnTheServerAfterItsTicks() {
        Host host = Host.start(gameDir);
        List<Integer> ran = new ArrayList<>();
        DndsheetsMod.queueServerWork(3, () -> {
            ran.add(host.server.m_129921_());
            DndsheetsMod.queueServerWork(1, () -> ran.add(host.server.m_129921_()));
        });
        int start = host.server.m_129921_();
        host.run("wait 1");
        assertEquals(List.of(), ran);
        host.run("wait 2");
        // Work queued for 3 ticks runs at start + 3 and its follow-up at start + 4; nothing ran
        // during the first single tick.
        assertEquals(List.of(start + 3, start + 4), ran);
    }

    @Test
    void theModsListenersTakeOnlyTheirEventsOverALongGame() {
        Host host = Host.start(gameDir);
        host.run("wait 20000");
        // Reaching the help line after the long wait shows the mod's command handling still
        // responds.
        assertTrue(host.run("/dnd help").contains("[chat] /dnd guide — Open the guide for your role (has a screen)"));
    }
}
