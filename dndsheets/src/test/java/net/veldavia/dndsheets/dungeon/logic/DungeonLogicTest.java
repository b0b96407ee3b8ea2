/*
 * Runs the dungeon logic inside a live host. Doors, zones, triggers, objectives and vars are set
 * up through the DM tool, the logic screens, IMPORT messages or a logic.json written before start,
 * then driven by players and commands. Results are read from chat and bar lines, block states,
 * player positions and LogicStore.get(). Tests that stop and restart over the same gameDir check
 * what was kept on disk, and one test calls LogicJson directly without a host.
 */
package net.veldavia.dndsheets.dungeon.logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.client.gui.DungeonTraceScreen;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import standin.Host;

/**
 * The dungeon logic in the world: a locked door, a held zone, a live zone left from afar, an item use, a trigger on a
 * death, an unreadable file, copied ids, a door's skill check, an edit that does not validate, and the snapshots the
 * DM's screens ask for.
 */
class DungeonLogicTest {
    @TempDir
    Path gameDir;

    /**
     * Returns all lines from the steps in order, so a message from any one of them can be
     * asserted.
     */
    private static List<String> run(Host host, String... lines) {
        List<String> seen = new java.util.ArrayList<>();
        for (String line : lines) seen.addAll(host.run(line));
        return seen;
    }

    @Test
    void aDoorOpensOnItsKeyAndStaysShutWithoutIt() {
        Host host = Host.start(gameDir);
        // The DM marks the door with the DM tool and lets a bow open it.
        run(host, "/setblock 2 0 0 minecraft:oak_door[half=lower]", "/setblock 2 1 0 minecraft:oak_door[half=upper]",
                "/give @s minecraft:stick{dndsheets_dm_tool:1b}", "shift use 2 0 0", "click Add a condition",
                "click carries an item", "click pick from the item list", "click Bow", "scroll 5", "click Save", "join Ann");
        // Ann uses the lower half at 2,0,0, but the upper half at 2,1,0 is read, so the whole door
        // must change, not just the block clicked.
        BlockPos door = new BlockPos(2, 1, 0);

        // Without a bow, Ann gets the locked message on her action bar and the door stays shut.
        assertTrue(run(host, "as Ann use 2 0 0").contains("[Ann] [bar] It is locked."));
        assertEquals(false, host.server.m_129783_().m_8055_(door).m_61143_(BlockStateProperties.f_61446_));
        // Once she carries a bow, the same use opens the door.
        run(host, "/give Ann minecraft:bow", "as Ann use 2 0 0");
        assertEquals(true, host.server.m_129783_().m_8055_(door).m_61143_(BlockStateProperties.f_61446_));
    }

    @Test
    void aHeldZoneHoldsAPlayerBackUntilItIsReleased() {
        Host host = Host.start(gameDir);
        // Two corners set with the DM tool, then the zone is made a held one.
        run(host, "/give @s minecraft:stick{dndsheets_dm_tool:1b}", "walk 4 0 -2", "shift use", "walk 6 0 2", "shift use",
                "click Holds players back", "scroll 5", "click Save", "join Ann");

        // Shift use with no position marks where the DM stands, so the zone runs from 4,0,-2 to
        // 6,0,2. Walking toward x 8, Ann is stopped at x 3.75, short of the edge at x 4, and the
        // bar names the zone by its default name, New zone.
        assertTrue(run(host, "as Ann walk 8 0 0").containsAll(List.of("[pos] 3.75 0.00 0.00",
                "[Ann] [bar] The way is held (New zone).")));
        // The default name gives the id new_zone used by the release command.
        assertTrue(run(host, "/dnd dungeon logic zone new_zone release").contains("[chat] Zone new_zone released."));
        // Once released, the same walk reaches x 8.00.
        assertTrue(run(host, "as Ann walk 8 0 0").contains("[pos] 8.00 0.00 0.00"));
    }

    @Test
    void aTriggerOnADeathCompletesAnObjectiveThatIsKeptOverARestart() {
        Host host = Host.start(gameDir);
        // The objective is imported on its own first, so the later trigger import can name slay.
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.IMPORT, """
                {"objectives": [{"id": "slay", "title": "Slay the goblin"}]}""");
        // The triggers come as a part of their own that names the objective already in the logic.
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.IMPORT, """
                {"triggers": [
                   {"id": "ambush", "when": {"manual": {}},
                    "then": [{"spawn": {"monster": "dndsheets:goblin", "count": 1, "at": {"pos": [5, 0, 5]}, "group": "goblins"}}]},
                   {"id": "victory", "when": {"defeated": {"group": "goblins"}},
                    "then": [{"objective": {"objective": "slay", "to": "done"}}]}]}""");
        // wait 1 lets the server handle both messages. Imported 2 entries is the reply to the
        // triggers' import.
        List<String> imported = host.run("wait 1");
        assertTrue(imported.contains("[chat] Imported 2 entries."), imported::toString);
        // Firing ambush by hand spawns one goblin at 5,0,5 in the group goblins; victory waits for
        // that group's defeat.
        run(host, "/dnd dungeon logic fire ambush");

        // The damage targets the first zombie. The objective completes only if that zombie is the
        // spawned monster and its death leaves the group defeated.
        List<String> died = run(host, "/damage @e[type=minecraft:zombie,limit=1] 100");
        assertTrue(died.contains("[chat] Objective done: Slay the goblin"), died::toString);
        // Stopping and starting again over the same gameDir proves that the done state below came
        // from disk.
        host.stop();
        host = Host.start(gameDir);
        assertEquals("done", LogicStore.get().objective("slay").state);
        // ✔ still marks slay as done on the board after the restart.
        assertTrue(run(host, "/dnd objectives").contains("[button] \u2714 Slay the goblin"));
    }

    @Test
    void aPlayerTakenFarFromALiveZoneLeavesItAndAnItemUsedOnABlockCountsOnce() {
        Host host = Host.start(gameDir);
        // hall spans 0,0,0 to 4,3,4. use has repeat always and adds 1 to uses on each bow use.
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.IMPORT, """
                {"zones": [{"id": "hall", "box": [0, 0, 0, 4, 3, 4]}], "vars": [{"id": "uses"}],
                 "triggers": [{"id": "gone", "when": {"zone_emptied": {"zone": "hall"}}, "then": [{"say": {"text": "The hall is empty.", "to": "activator"}}]},
                   {"id": "use", "repeat": "always", "when": {"item_use": {"item": "minecraft:bow"}},
                    "then": [{"var": {"var": "uses", "to": "add", "value": 1}}]}]}""");
        // Walking to 2,0,2 puts the player inside hall.
        run(host, "wait 1", "walk 2 0 2");
        // The player is set down at 200,0,200 rather than walked out. Leaving must be noticed
        // without crossing the edge, and zone_emptied then speaks to the activator.
        host.player.m_6021_(200, 0, 200);
        List<String> left = host.run("wait 1");
        assertTrue(left.contains("[chat] \u201cThe hall is empty.\u201d"), left::toString);

        // The bow is used on a stone block at 203,0,200. Because the trigger repeats always, a
        // value of exactly 1 shows this one use was counted once.
        run(host, "/give @s minecraft:bow", "/setblock 203 0 200 minecraft:stone", "use 203 0 200");
        assertEquals(1, LogicStore.get().var("uses").value.getAsInt());
    }

    @Test
    void anUnreadableLogicFileIsMovedAsideBeforeAnEditIsSaved() throws IOException {
        // The world's logic file, under world/dndsheets/dungeon.
        Path file = gameDir.resolve("world/dndsheets/dungeon/logic.json");
        Files.createDirectories(file.getParent());
        // The bytes are kept in an array so the backup can be compared byte for byte. As logic,
        // the file does not read.
        byte[] bytes = {'{', '"', (byte) 0xC3, '"', '}'};
        Files.write(file, bytes);
        Host host = Host.start(gameDir);
        // Saving a new var gold writes the logic file, which must first move the unreadable one
        // aside.
        run(host, "/dnd dungeon logic", "click New var", "click Name", "type gold", "click Confirm");
        host.stop();
        // The backup is read only after the host stops, and it must hold the original bytes
        // unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(file.resolveSibling("logic.json.bak")));
    }

    @Test
    void copiedIdsAreRenamedClearOfTheLiveOnesAndEachOther() {
        DungeonLogic live = LogicJson.fromJson("{\"vars\": [{\"id\": \"gold\"}, {\"id\": \"gold#3\"}]}").logic();
        // In the copy, gold and gold#3 clash with live ids. Both must be renamed clear of the live
        // ids, of gold#2 and of each other.
        DungeonLogic copy = LogicJson.fromJson(
                "{\"vars\": [{\"id\": \"gold\"}, {\"id\": \"gold#2\"}, {\"id\": \"gold#3\"}]}").logic();
        Set<String> ids = new HashSet<>();
        for (DungeonLogic.Var v : LogicJson.renameForCopy(copy, live).vars) ids.add(v.id);
        // Three distinct ids means no two copied vars were renamed into the same id.
        assertEquals(3, ids.size(), ids::toString);
        // No id from the copy may already exist in the live logic.
        assertTrue(ids.stream().noneMatch(id -> live.var(id) != null), ids::toString);
    }

    @Test
    void aPlayerWhoIsNoDmRollsTheDoorsCheckThatTheyWereShown() throws IOException {
        Files.createDirectories(gameDir.resolve("world/dndsheets/dungeon"));
        // The vault door unlocks by either of two checks: athletics at DC 1 or stealth at DC 30.
        Files.writeString(gameDir.resolve("world/dndsheets/dungeon/logic.json"), """
                {"doors": [{"id": "vault", "blocks": [{"pos": [2, 0, 0], "state": "minecraft:oak_door[half=lower]"}],
                  "unlock": [{"check": {"skill": "athletics", "dc": 1}}, {"check": {"skill": "stealth", "dc": 30}}]}]}""");
        Host host = Host.start(gameDir, 0);

        // Using the door brings up a roll prompt for athletics instead of opening it.
        assertTrue(host.run("use 2 0 0").contains("[text] Roll Athletics against DC 1?"));
        // The roll goes to chat under the sheet's name, New Sheet. At DC 1 the test expects it to
        // pass, and the door is then open in LogicStore.
        assertTrue(host.run("click Confirm").stream().anyMatch(line -> line.startsWith("[chat] New Sheet rolls Athletics · DC 1: ")));
        assertTrue(LogicStore.get().door("vault").open);
    }

    @Test
    void anEditThatDoesNotValidateIsRefusedWithItsError() {
        Host host = Host.start(gameDir);
        // 5000000 is typed into Value before Confirm.
        List<String> seen = run(host, "/dnd dungeon logic", "click New var", "click Name", "type gold", "click Value",
                "type 5000000", "click Confirm");
        // The error gives the path vars[0].value and the allowed range of −1000000 to 1000000.
        assertTrue(seen.contains("[chat] vars[0].value: out of range (-1000000…1000000, true, false)"), seen::toString);
        // The refused edit stores no var.
        assertTrue(LogicStore.get().vars.isEmpty());
    }

    @Test
    void theDmsScreensGetTheSnapshotsTheyAskFor() {
        Host host = Host.start(gameDir);
        host.run("/dnd dungeon");
        assertTrue(host.run("click Logic").contains("[screen] Dungeon logic"));
        host.run("click New zone");
        // Before any paste, Use my last paste has nothing to offer and says so.
        assertTrue(host.run("click Use my last paste").contains("[chat] You have not pasted anything yet."));

        DungeonTraceScreen.open("", "", "", 1, "", null);
        // The same drag as in the trace test covers cells 0..3 by 0..2. Pasted two blocks ahead of
        // the starting player, they run from 0,-1,2 to 3,-1,4.
        run(host, "drag 111 23 132 37", "click Paste", "/dnd dungeon logic", "click New zone");
        List<String> seen = host.run("click Use my last paste");
        // The zone editor shows that paste's box as its corners.
        assertTrue(seen.contains("[button] From 0 -1 2 to 3 -1 4"), seen::toString);
    }
}
