package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.network.TurnControlMessage;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.Host;

/** Starting combat around a place: who joins, and in which order, also for a hostile act on a creature that is no enemy; only a DM controls the turns. */
class TurnManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void startAtGathersTheCreaturesInRangeHighestInitiativeFirst() {
        Host host = Host.start(gameDir);
        ServerLevel level = host.server.m_129783_();
        for (int i = 0; i < 4; i++) MonsterRegistry.spawnAt(level, 3 + i, 0, 0, "dndsheets:goblin");
        Entity far = MonsterRegistry.spawnAt(level, 40, 0, 0, "dndsheets:goblin");
        for (int round = 0; round < 10; round++) {
            assertEquals(5, TurnManager.startAt(level, host.player.m_20182_(), 30.0));
            List<TurnStateMessage.RosterRow> rows = TurnManager.rosterForTests(level);
            assertTrue(rows.stream().noneMatch(r -> r.entityId() == far.m_19879_()));
            assertTrue(rows.stream().anyMatch(r -> r.entityId() == host.player.m_19879_()));
            for (int i = 1; i < rows.size(); i++) {
                assertTrue(rows.get(i - 1).initiative() >= rows.get(i).initiative(), rows::toString);
            }
            TurnManager.end(level);
        }
    }

    @Test
    void aConfirmedAttackOnALonePeacefulCreatureStartsCombat() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:iron_sword");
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
        ServerPlayer ann = host.join("Ann", 0);
        MonsterRegistry.spawnAt(level, 3, 0, 0, "dndsheets:orc");
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("start"));
        host.run("wait 1");
        assertTrue(TurnManager.isActive());
        SimpleChannel.actingFor = ann;
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("end"));
        SimpleChannel.actingFor = null;
        host.run("wait 1");
        assertTrue(TurnManager.isActive());
        DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage("end"));
        host.run("wait 1");
        assertFalse(TurnManager.isActive());
    }
}
