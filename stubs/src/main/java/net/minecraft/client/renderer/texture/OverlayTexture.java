// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer.texture;

/** The hurt / white-flash overlay. */
public class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = 655360;
}
