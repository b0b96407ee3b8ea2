// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer;

/** How a layer of vertices is drawn. */
public class RenderType {
    private static final RenderType LINES = new RenderType(), TRANSLUCENT = new RenderType();

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** The entity layer of one texture (drawn both sides, blended). */
    public static RenderType m_110473_(net.minecraft.resources.ResourceLocation texture) {
        // Ignores the texture; the game builds a layer bound to it.
        return TRANSLUCENT;
    }

    /** translucent */
    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }
}
