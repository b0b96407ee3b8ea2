// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** The texture drawn where one is missing. */
public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = new ResourceLocation("minecraft", "missingno");

    /** getLocation */
    public static ResourceLocation m_118071_() {
        return LOCATION;
    }
}
