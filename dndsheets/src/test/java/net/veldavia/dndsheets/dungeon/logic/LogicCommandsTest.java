/*
 * Drives /dnd dungeon logic commands against a logic file written before each host starts. Door
 * commands are checked through the block at 2,0,0. Objective commands are checked through chat and
 * the /dnd objectives board. Trigger commands are checked through whether opening vault makes
 * creak speak. Export is checked through the text field of the Logic as text screen. Door and
 * export commands are also given an id the logic lacks, which gets one chat line and changes
 * nothing.
 */
package net.veldavia.dndsheets.dungeon.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import standin.Host;

/** The DM's /dnd dungeon logic commands on doors, objectives and triggers, the export, and an id the logic lacks. */
class LogicCommandsTest {
    @TempDir
    Path gameDir;

    /**
     * A single lower oak door block at 2,0,0, reused by three tests.
     */
    private static final String VAULT = """
            {"id": "vault", "blocks": [{"pos": [2, 0, 0], "state": "minecraft:oak_door[half=lower]"}]}""";

    /**
     * Writes the logic before the host starts, so each test begins from exactly that logic.
     */
    private Host start(String logic) throws IOException {
        Files.createDirectories(gameDir.resolve("world/dndsheets/dungeon"));
        Files.writeString(gameDir.resolve("world/dndsheets/dungeon/logic.json"), logic);
        return Host.start(gameDir);
    }

    /**
     * Reads the state property of the door block at 2,0,0, which the asserts expect to be true
     * while vault is open.
     */
    private static boolean open(Host host) {
        return host.server.m_129783_().m_8055_(new BlockPos(2, 0, 0)).m_61143_(BlockStateProperties.f_61446_);
    }

    @Test
    void aDoorIsOpenedClosedAndToggledAndAnUnknownIdIsNamed() throws IOException {
        Host host = start("{\"doors\": [" + VAULT + "]}");

        List<String> opened = host.run("/dnd dungeon logic door vault open");
        assertTrue(opened.contains("[chat] Door vault opened."), opened::toString);
        assertTrue(open(host));
        assertTrue(host.run("/dnd dungeon logic door vault close").contains("[chat] Door vault closed."));
        assertFalse(open(host));
        // Toggling from closed opens the door again.
        assertTrue(host.run("/dnd dungeon logic door vault toggle").contains("[chat] Door vault toggled."));
        assertTrue(open(host));

        List<String> unknown = host.run("/dnd dungeon logic door nope close");
        // An unknown id gets exactly this one line, and the door keeps its state.
        assertEquals(List.of("[chat] There is nothing called nope in the logic."), unknown);
        assertTrue(open(host));
    }

    @Test
    void anObjectiveIsSetDoneFailedPendingHiddenAndRevealed() throws IOException {
        Host host = start("{\"objectives\": [{\"id\": \"slay\", \"title\": \"Slay the goblin\"}]}");

        // Each state change has its own chat line. Setting pending again announces the objective
        // as new.
        assertTrue(host.run("/dnd dungeon logic objective slay done").contains("[chat] Objective done: Slay the goblin"));
        assertTrue(host.run("/dnd dungeon logic objective slay fail").contains("[chat] Objective failed: Slay the goblin"));
        assertTrue(host.run("/dnd dungeon logic objective slay pending").contains("[chat] New objective: Slay the goblin"));

        // A hidden objective drops off the board entirely.
        assertTrue(host.run("/dnd dungeon logic objective slay hide").contains("[chat] Objective slay hidden."));
        List<String> hidden = host.run("/dnd objectives");
        assertTrue(hidden.contains("[text] No objectives yet."), hidden::toString);
        // The board screen is closed before /dnd objectives opens it again.
        host.run("close");
        host.run("/dnd dungeon logic objective slay reveal");
        List<String> shown = host.run("/dnd objectives");
        // ○ (U+25CB) marks the objective as pending once it is revealed.
        assertTrue(shown.contains("[button] \u25cb Slay the goblin"), shown::toString);
    }

    @Test
    void aTriggerIsDisabledEnabledAndReset() throws IOException {
        // creak says Creak when vault opens. With no repeat given, it fires only once until reset.
        Host host = start("{\"doors\": [" + VAULT + "], \"triggers\": [{\"id\": \"creak\", \"when\": {\"door_opened\": "
                + "{\"door\": \"vault\"}}, \"then\": [{\"say\": {\"text\": \"Creak\"}}]}]}");
        String creak = "[chat] \u201cCreak\u201d";

        assertTrue(host.run("/dnd dungeon logic disable creak").contains("[chat] Trigger creak disabled."));
        // While creak is disabled, opening the door says nothing.
        assertFalse(host.run("/dnd dungeon logic door vault open").contains(creak));
        // Each open is preceded by a close, so every open is a fresh opening of the door.
        host.run("/dnd dungeon logic door vault close");
        assertTrue(host.run("/dnd dungeon logic enable creak").contains("[chat] Trigger creak enabled."));
        assertTrue(host.run("/dnd dungeon logic door vault open").contains(creak));
        // It fires once: the next opening says nothing until it is reset.
        host.run("/dnd dungeon logic door vault close");
        // creak has already fired, so this opening stays silent.
        assertFalse(host.run("/dnd dungeon logic door vault open").contains(creak));
        host.run("/dnd dungeon logic door vault close");
        // After a reset, creak fires again on the next opening.
        assertTrue(host.run("/dnd dungeon logic reset creak").contains("[chat] Trigger creak reset."));
        assertTrue(host.run("/dnd dungeon logic door vault open").contains(creak));
    }

    @Test
    void theLogicIsExportedWholeOrAroundAZone() throws IOException {
        // vault at 2,0,0 lies outside hall, whose box spans 4..8 by -2..2, while gate at 6,0,0
        // lies inside it.
        Host host = start("{\"doors\": [" + VAULT + ", {\"id\": \"gate\", \"blocks\": [{\"pos\": [6, 0, 0], "
                + "\"state\": \"minecraft:oak_door[half=lower]\"}]}], \"zones\": [{\"id\": \"hall\", \"box\": [4, 0, -2, 8, 2, 2]}]}");

        List<String> all = host.run("/dnd dungeon logic export");
        assertTrue(all.contains("[screen] Logic as text"), all::toString);
        // The exported text is in the first field line of the screen.
        String text = all.stream().filter(l -> l.startsWith("[field] ")).findFirst().orElseThrow();
        assertTrue(text.contains("\"id\": \"vault\"") && text.contains("\"id\": \"gate\"") && text.contains("\"id\": \"hall\""), text);

        host.run("close");
        String hall = host.run("/dnd dungeon logic export hall").stream().filter(l -> l.startsWith("[field] ")).findFirst()
                .orElseThrow();
        // Export around hall keeps hall and gate, which lies inside its box.
        assertTrue(hall.contains("\"id\": \"gate\"") && hall.contains("\"id\": \"hall\""), hall);
        // vault lies outside the box, so it is left out.
        assertFalse(hall.contains("\"id\": \"vault\""), hall);
        // An unknown zone id gets the same nothing-called reply as an unknown door.
        assertTrue(host.run("/dnd dungeon logic export cellar").contains("[chat] There is nothing called cellar in the logic."));
    }
}
