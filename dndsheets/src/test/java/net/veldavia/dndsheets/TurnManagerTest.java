/*
 * Exercises TurnManager from several entry points: direct startAt calls on spawned goblins, a
 * confirmed attack through the interaction screen, TurnControlMessage packets sent as the host or
 * as another player, and the DM panel's buttons. The roster is read through rosterForTests or from
 * the button lines the panel prints. Combat state is checked through the static isActive, so each
 * test that starts combat calls TurnManager.end before it finishes.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.veldavia.dndsheets.network.TurnControlMessage;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.Host;

/**
 * Starting combat around a place: who joins, and in which order, also for a hostile act on a creature that is no enemy;
 * only a DM controls the turns; who fights whom on the creatures' turns; the roster follows every HP change.
 */
class TurnManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void startAtGathersTheCreaturesInRangeHighestInitiativeFirst() {
        Host host = Host.start(gameDir);
        ServerLevel level = host.server.m_129783_();
        // Four goblins at x 3 to 6 fall within the 30.0 range; the fifth, at 40, does not.
        for (int i = 0; i < 4; i++) MonsterRegistry.spawnAt(level, 3 + i, 0, 0, "dndsheets:goblin");
        Entity far = MonsterRegistry.spawnAt(level, 40, 0, 0, "dndsheets:goblin");
        // Repeating start and end ten times checks the order over several starts, not one lucky
        // roll.
        for (int round = 0; round < 10; round++) {
            // 5 counts the four goblins in range plus the player.
            assertEquals(5, TurnManager.startAt(level, host.player.m_20182_(), 30.0));
            List<TurnStateMessage.RosterRow> rows = TurnManager.rosterForTests(level);
            assertTrue(rows.stream().noneMatch(r -> r.entityId() == far.m_19879_()));
            assertTrue(rows.stream().anyMatch(r -> r.entityId() == host.player.m_19879_()));
            for (int i = 1; i < rows.size(); i++) {
                // Descending initiative; equal values may sit next to each other.
                assertTrue(rows.get(i - 1).initiative() >= rows.get(i).initiative(), rows::toString);
            }
            // Ending here lets the next round call startAt again.
            TurnManager.end(level);
        }
    }

    @Test
    void aConfirmedAttackOnALonePeacefulCreatureStartsCombat() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:iron_sword");
        // With a peaceful disposition, the attack asks for confirmation first, and Yes is what
        // starts combat.
        host.run("/summon minecraft:zombie 2 0 0 {ForgeData:{dndsheets:{monsterId:\"dndsheets:goblin\",disposition:\"peaceful\"}}}");
        host.run("use @e[type=minecraft:zombie,limit=1]");
        host.run("click Attack with Iron Sword");
        assertTrue(host.run("click Yes").contains("[chat] Combat begins!"));
        TurnManager.end(host.server.m_129783_());
    }

    @Test
    void onlyADmControlsTheTurnsThroughTheChannel() {
        Host host = Host.start(gameDir);
        ServerLevel level = host.server.m_129783_();
        // Ann joins as a second player and is not the DM.
        ServerPlayer ann = host.join("Ann", 0);
        MonsterRegistry.spawnAt(level, 3, 0, 0, "dndsheets:orc");
        // With actingFor unset, the message goes as the host.
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("start"));
        host.run("wait 1");
        assertTrue(TurnManager.isActive());
        // actingFor makes the next message arrive as Ann's; it is cleared right after, so later
        // sends come from the host again.
        SimpleChannel.actingFor = ann;
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("end"));
        SimpleChannel.actingFor = null;
        host.run("wait 1");
        // Ann's end is refused, so combat is still active.
        assertTrue(TurnManager.isActive());
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("end"));
        host.run("wait 1");
        // The host's end stops it.
        assertFalse(TurnManager.isActive());
    }

    @Test
    void anAllyFromTheDmPanelFightsTheEnemiesAndAPeacefulCreatureNoOne() {
        Host host = Host.start(gameDir);
        host.run("close");
        host.run("key key.dndsheets.dmpanel");
        host.run("click Spawn an ally");
        assertTrue(host.run("click Goblin").contains("[chat] Goblin is now an ally."));
        // The orc waits for the DM, so only the goblin and the peaceful zombie act by themselves.
        host.run("/summon minecraft:zombie 4 0 0 {ForgeData:{dndsheets:{monsterId:\"dndsheets:orc\",control:\"manual\"}}}");
        // Being peaceful, this zombie takes no action on its turn, so no Zombie rolls line may
        // appear.
        host.run("/summon minecraft:zombie 0 0 4 {ForgeData:{dndsheets:{monsterId:\"dndsheets:zombie\",disposition:\"peaceful\"}}}");
        // A mutable copy, since the lines of each later step are added to it.
        List<String> seen = new java.util.ArrayList<>(host.run("click Turn order"));
        seen.addAll(host.run("click Start combat"));
        // A round: the creatures play their own turns, the DM ends the orc's and the player's.
        for (int turn = 0; turn < 4; turn++) {
            // 100 ticks let a creature play its own turn before Next turn is clicked.
            seen.addAll(host.run("wait 100"));
            seen.addAll(host.run("click Next turn"));
        }
        // The goblin's attack on the orc either misses or deals slashing damage; either line shows
        // it chose the orc.
        assertTrue(seen.stream().anyMatch(l -> l.matches("\\[chat\\] (Goblin misses Orc|Orc takes \\d+ slashing damage)\\.")), seen::toString);
        assertTrue(seen.stream().noneMatch(l -> l.startsWith("[chat] Zombie rolls")), seen::toString);

        host.run("join Ann");
        // Ann asks for the same ally spawn directly, without the DM panel, and is refused.
        CreatureActions.choose(host.server.m_6846_().m_11255_("Ann"), CreatureActionMessage.NO_ENTITY, "dm.spawn_ally", "dndsheets:goblin");
        List<String> refused = host.run("wait 1");
        assertTrue(refused.contains("[Ann] That is not possible right now."), refused::toString);
        TurnManager.end(host.server.m_129783_());
    }

    @Test
    void hpChangedFromOutsideTheRulesReachesTheRoster() {
        Host host = Host.start(gameDir);
        host.run("close");
        host.run("/summon minecraft:zombie 4 0 0 {ForgeData:{dndsheets:{monsterId:\"dndsheets:orc\",control:\"manual\"}}}");
        host.run("key key.dndsheets.dmpanel");
        host.run("click Turn order");
        host.run("click Start combat");
        // Damage from a plain game command, outside the sheet rules, must still reach the roster:
        // 20 - 3 = 17.
        host.run("/damage @e[type=minecraft:zombie,limit=1] 3");
        // The player's sheet damage: 10 - 4 = 6.
        host.run("/sheet damage 4");
        List<String> seen = host.run("wait 1");
        assertTrue(seen.containsAll(List.of("[button] Orc  17/20 HP (off)", "[button] Dev  6/10 HP (off)")), seen::toString);
        TurnManager.end(host.server.m_129783_());
    }
}
