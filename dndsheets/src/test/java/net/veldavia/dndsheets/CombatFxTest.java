/*
 * Sends a monster spawn request to the server and checks both the chat announcement and the summon
 * sound among the level's recorded sounds. After the player sets the effects level to off through
 * an onboarding message, a second spawn plays no sound over thirty ticks.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.Level;
import net.veldavia.dndsheets.network.MonsterSpawnMessage;
import net.veldavia.dndsheets.network.OnboardingMessage;
import standin.Host;

/** A monster's spawn is heard by the players near it, as far as each one's effects level allows. */
class CombatFxTest {
    @TempDir
    Path gameDir;

    @Test
    void aSpawnIsHeardUnlessThePlayerTurnedEffectsOff() {
        Host host = Host.start(gameDir);
        Level level = host.server.m_129783_();
        DndsheetsMod.PACKET_HANDLER.sendToServer(new MonsterSpawnMessage("dndsheets:goblin"));
        assertTrue(host.run("wait 1").contains("[chat] Goblin appears (AC 15, 7 HP)."));
        assertTrue(level.soundsPlayed.stream().anyMatch(s -> s.toString().equals("minecraft:entity.evoker.prepare_summon")));
        // Cleared so the second half sees only sounds from the second spawn.
        level.soundsPlayed.clear();
        DndsheetsMod.PACKET_HANDLER.sendToServer(OnboardingMessage.toServer(OnboardingMessage.Action.FX_LEVEL, "off"));
        DndsheetsMod.PACKET_HANDLER.sendToServer(new MonsterSpawnMessage("dndsheets:goblin"));
        host.run("wait 30");
        assertEquals(List.of(), level.soundsPlayed);
    }
}
