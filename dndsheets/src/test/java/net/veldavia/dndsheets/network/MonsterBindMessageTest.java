/*
 * Gives the player a stick tagged as the DM tool, summons a zombie, uses the tool on it and clicks
 * dndsheets:orc among the offered buttons. It then checks the chat confirmation, the id that
 * MonsterRegistry reports and the combatant that now exists where there was none.
 */
package net.veldavia.dndsheets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.Combatant;
import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.world.entity.Entity;
import standin.Host;

/** The DM tool on a creature offers the loaded monsters; the pick binds one to it. */
class MonsterBindMessageTest {
    @TempDir
    Path gameDir;

    @Test
    void theDmPicksTheStatBlockOfACreature() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_dm_tool:1b}");
        host.run("/summon minecraft:zombie 3 0 0");
        // orElseThrow fails the test at once if the summon placed no zombie.
        Entity zombie = host.server.m_129783_().entities().stream()
                .filter(e -> e.m_6095_().toString().equals("minecraft:zombie")).findFirst().orElseThrow();
        // The creature has no combatant before the pick, so the later checks show that binding
        // created one.
        assertNull(Combatant.of(zombie));
        assertTrue(host.run("use @e[type=minecraft:zombie,limit=1]").contains("[button] dndsheets:orc"));
        assertTrue(host.run("click dndsheets:orc").contains("[chat] Zombie now uses the stat block dndsheets:orc."));
        assertEquals("dndsheets:orc", MonsterRegistry.monsterIdOf(zombie));
        // The test expects 15 as the max HP taken from the dndsheets:orc stat block.
        assertEquals(15, Combatant.of(zombie).maxHp());
    }
}
