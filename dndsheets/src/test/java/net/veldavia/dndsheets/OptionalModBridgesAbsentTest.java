/*
 * Runs the bridges with pehkui and origins taken out of the mod list. An ogre stat block on a
 * spawned zombie then leaves the base scale at 1.0, and an origin pushed for the player is not
 * read back.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;
import net.veldavia.dndsheets.species.OriginBridge;
import standin.Host;
import virtuoel.pehkui.api.ScaleTypes;

/**
 * Without Pehkui and Origins (the bridges read that once, so this runs in a game of its own): a large creature keeps
 * its size, and no origin is held.
 */
class OptionalModBridgesAbsentTest {
    @TempDir
    Path gameDir;

    @Test
    void aLargeCreatureKeepsItsSizeAndNoOriginIsHeld() {
        Host host = Host.start(gameDir);
        // Removing the ids comes before the first bridge call in this game; the test with both
        // mods present starts a separate one.
        ModList.get().loadedIds().removeAll(java.util.Set.of("pehkui", "origins"));
        Entity zombie = MonsterRegistry.spawnAt(host.server.m_129783_(), 3, 0, 0, "dndsheets:zombie");
        MonsterRegistry.applyStatBlock(zombie, OptionalModBridgesTest.ogre());
        assertEquals(1.0f, ScaleTypes.BASE.getScaleData(zombie).getScale());

        ResourceLocation layer = new ResourceLocation("origins", "origin");
        OriginBridge.pushOriginId(host.player, layer, new ResourceLocation("origins", "elytrian"));
        assertEquals(Optional.empty(), OriginBridge.chosenOriginId(host.player, layer));
    }
}
