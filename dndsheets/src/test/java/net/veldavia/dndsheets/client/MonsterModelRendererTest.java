/*
 * Builds the monster model renderer from the host's renderer providers and asks it for the texture
 * of a spawned red dragon wyrmling as its model and variant change. Each texture is fetched by its
 * ResourceLocation from the texture manager as a DynamicTexture, and one pixel is read. Ids follow
 * dndsheets:dynamic/model/variant, with the # of a hex colour written as _. A model that is not
 * loaded falls back to the red dragon texture and logs a line naming it.
 */
package net.veldavia.dndsheets.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.veldavia.dndsheets.init.DndsheetsModEntities;
import standin.Host;

/** The creature renderer: the mask recoloured by the variant (blue shades, red lifts), and a model that is not shipped drawn as the red dragon. */
class MonsterModelRendererTest {
    @TempDir
    Path gameDir;

    @Test
    @SuppressWarnings("unchecked")
    void theMaskIsRecolouredByTheVariantAndAnUnknownModelIsDrawnAsTheDragon() {
        Host host = Host.start(gameDir);
        // The cast to a MonsterModelEntity renderer is unchecked, hence the suppression on the
        // method.
        EntityRenderer<MonsterModelEntity> renderer = (EntityRenderer<MonsterModelEntity>) host.entityRenderers
                .get(DndsheetsModEntities.MONSTER_MODEL.get()).m_174009_(new EntityRendererProvider.Context());
        MonsterModelEntity dragon = (MonsterModelEntity) MonsterRegistry.spawnAt(host.server.m_129783_(), 0, 0, 0,
                "dndsheets:red_dragon_wyrmling");
        assertEquals(0xff2222b2, pixel(renderer.m_5478_(dragon), "dndsheets:dynamic/dragon/red"));
        dragon.configure("dragon", "#3a7bd5", false);
        // The variant #3a7bd5 reads back as 0xffd57b3a, the same bytes in ABGR order, so this
        // dragon mask pixel takes the variant colour as it is.
        assertEquals(0xffd57b3a, pixel(renderer.m_5478_(dragon), "dndsheets:dynamic/dragon/_3a7bd5"));
        // The test mask: a blue pixel shaded to the dark role, a red one lifted to white.
        ResourceLocation painted = MonsterTextures.get("test", "#3a7bd5");
        assertEquals(0xff804a23, pixel(painted, "dndsheets:dynamic/test/_3a7bd5"));
        assertEquals(0xffffffff, ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(painted)).m_117991_().m_84985_(1, 0));
        dragon.configure("beholder", "#3a7bd5", false);
        // The unloaded model keeps the red dragon texture id and gets no beholder path.
        assertEquals("dndsheets:dynamic/dragon/red", renderer.m_5478_(dragon).toString());
        assertTrue(host.log().stream().anyMatch(l -> l.contains("\"beholder\" is not loaded")), host.log()::toString);
    }

    /** The ABGR colour of the texture's first pixel, after checking its id. */
    private static int pixel(ResourceLocation texture, String id) {
        // Checking the id first makes a wrong path fail on the name rather than on a pixel of
        // another texture.
        assertEquals(id, texture.toString());
        return ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(texture)).m_117991_().m_84985_(0, 0);
    }
}
