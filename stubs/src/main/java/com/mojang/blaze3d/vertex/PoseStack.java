// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.vertex;

/**
 * The transform stack of a frame. The stand-in draws nothing, so it only counts pushes and pops
 * (a pop without a push is a caller's slip and throws, as the game's would).
 */
public class PoseStack {
    private int depth;

    /** pushPose */
    public void m_85836_() {
        depth++;
    }

    /** popPose */
    public void m_85849_() {
        if (depth == 0) throw new IllegalStateException("popPose without pushPose");
        depth--;
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z) {
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z) {
    }

    /** mulPose */
    public void m_252781_(org.joml.Quaternionf rotation) {
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
    }

    /** last: the transform on top. */
    public Pose m_85850_() {
        // A fresh identity Pose on every call here; the game returns the top entry itself, so
        // changes to its matrices persist.
        return new Pose();
    }

    /** One transform of the stack. */
    public static final class Pose {
        private final org.joml.Matrix4f pose = new org.joml.Matrix4f();
        private final org.joml.Matrix3f normal = new org.joml.Matrix3f();

        /** pose: the position matrix (the stand-in keeps no transform) */
        public org.joml.Matrix4f m_252922_() {
            return pose;
        }

        /** normal: the normal matrix */
        public org.joml.Matrix3f m_252943_() {
            return normal;
        }
    }
}
