// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Draws the world. */
public class LevelRenderer {
    /** renderLineBox: the twelve edges of a box, drawn into the consumer (the stand-in draws nothing). */
    public static void m_109608_(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }
}
