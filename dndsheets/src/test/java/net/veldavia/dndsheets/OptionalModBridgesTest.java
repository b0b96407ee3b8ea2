/*
 * With both mods in the list, this applies stat blocks to one spawned zombie and reads its Pehkui
 * base scale, then pushes an origin id and reads it back through OriginBridge. The ogre factory is
 * shared with the test that runs without these mods, so both check the same LARGE creature.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.veldavia.dndsheets.species.OriginBridge;
import standin.Host;
import virtuoel.pehkui.api.ScaleTypes;

/** With Pehkui and Origins loaded: a large creature is scaled to its space and a small one back, and an origin picked is the one Origins holds. */
class OptionalModBridgesTest {
    @TempDir
    Path gameDir;

    /** A large creature's stat block. */
    static MonsterRegistry.MonsterStatBlock ogre() {
        // CreatureSize.LARGE is what the scale checks depend on; the empty lists and maps and the
        // false flags leave the rest of the block unset.
        return new MonsterRegistry.MonsterStatBlock("test:ogre", "Ogre", "minecraft:zombie", 11, 59,
                Map.of("str", 19), 2, List.of(), List.of(), Map.of(), Map.of(), CreatureType.GIANT, 0, 0, 1,
                CreatureSize.LARGE, null, false, false, false);
    }

    @Test
    void aLargeCreatureIsScaledAndAnOriginPickedIsHeld() {
        Host host = Host.start(gameDir);
        Entity zombie = MonsterRegistry.spawnAt(host.server.m_129783_(), 3, 0, 0, "dndsheets:zombie");
        MonsterRegistry.applyStatBlock(zombie, ogre());
        // LARGE gives a base scale of 2.0 here.
        assertEquals(2.0f, ScaleTypes.BASE.getScaleData(zombie).getScale());
        // Made a small goblin, it goes back to its own size.
        MonsterRegistry.applyStatBlock(zombie, MonsterRegistry.get("dndsheets:goblin"));
        // Applying a second block to the same entity resets the scale to 1.0 instead of leaving
        // the earlier 2.0.
        assertEquals(1.0f, ScaleTypes.BASE.getScaleData(zombie).getScale());

        ResourceLocation layer = new ResourceLocation("origins", "origin");
        OriginBridge.pushOriginId(host.player, layer, new ResourceLocation("origins", "elytrian"));
        // The held origin is read back as one namespace:path string, origins:elytrian.
        assertEquals(Optional.of("origins:elytrian"), OriginBridge.chosenOriginId(host.player, layer));
    }
}
