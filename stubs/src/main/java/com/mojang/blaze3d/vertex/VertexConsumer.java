// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.vertex;

/** Takes the vertices of what is drawn, one attribute at a time. */
public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords */
    VertexConsumer m_7122_(int u, int v);

    /** uv2 (light) */
    VertexConsumer m_7120_(int u, int v);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** vertex through a matrix (the stand-in keeps no transform, so the position goes as it is) */
    default VertexConsumer m_252986_(org.joml.Matrix4f matrix, float x, float y, float z) {
        return m_5483_(x, y, z);
    }

    /** color in 0-1 parts */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    /** normal through a matrix */
    default VertexConsumer m_252939_(org.joml.Matrix3f matrix, float x, float y, float z) {
        // The matrix is ignored here, whereas the game transforms the normal by it first.
        return m_5601_(x, y, z);
    }

    /** overlayCoords, packed */
    default VertexConsumer m_86008_(int packed) {
        return m_7122_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** uv2, packed light */
    default VertexConsumer m_85969_(int packed) {
        return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    /** endVertex */
    void m_5752_();

    /** defaultColor */
    void m_7404_(int r, int g, int b, int a);

    /** unsetDefaultColor */
    void m_141991_();
}
