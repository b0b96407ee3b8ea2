// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The textures registered under their ids. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        // A texture already under the id is just dropped; the game closes it.
        textures.put(id, texture);
    }

    /** release */
    public void m_118513_(ResourceLocation id) {
        textures.remove(id);
    }

    /** getTexture: the texture registered under the id, or null (the game would load it from the resources). */
    @Nullable
    public AbstractTexture m_118506_(ResourceLocation id) {
        return textures.get(id);
    }
}
