package net.veldavia.dndsheets.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.veldavia.dndsheets.init.DndsheetsModEntities;
import standin.Host;

/** A summoned monster body keeps its look when it is saved and loaded again. */
class MonsterModelEntityTest {
    @TempDir
    Path gameDir;

    @Test
    void aSummonedModelKeepsModelVariantPoseAndBabySizeThroughNbt() {
        Host host = Host.start(gameDir);
        host.run("/summon dndsheets:monster_model 1 0 0");
        ServerLevel level = host.server.m_129783_();
        MonsterModelEntity summoned = level.entities().stream()
                .filter(MonsterModelEntity.class::isInstance).map(MonsterModelEntity.class::cast)
                .findFirst().orElseThrow();
        summoned.configure("wolf", "grey", true);
        summoned.m_6863_(true);

        CompoundTag saved = summoned.m_20240_(new CompoundTag());
        MonsterModelEntity reloaded = DndsheetsModEntities.MONSTER_MODEL.get().m_20615_(level);
        reloaded.m_20258_(saved);
        assertEquals("wolf/grey", reloaded.getModel() + "/" + reloaded.getVariant());
        assertTrue(reloaded.isFlyingPose() && reloaded.m_6162_(), saved::toString);
        assertEquals(0.5F, reloaded.m_20205_(), "a baby is half the type's 1x1 size");

        // A blank saved model or variant is skipped on load: the defaults stay.
        saved.m_128359_("Model", "");
        saved.m_128359_("Variant", " ");
        MonsterModelEntity blank = DndsheetsModEntities.MONSTER_MODEL.get().m_20615_(level);
        blank.m_20258_(saved);
        assertEquals("dragon/red", blank.getModel() + "/" + blank.getVariant());
    }
}
