// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.systems;

/** Render state switches. The stand-in draws nothing, so each call is accepted and ignored. */
public final class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
