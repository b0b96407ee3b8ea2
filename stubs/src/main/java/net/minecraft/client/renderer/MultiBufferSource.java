// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex sink per render type. The stand-in's sinks draw nothing. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** The frame's buffers, drawn when the batch ends. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NOTHING = new VertexConsumer() {
            @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_7122_(int u, int v) { return this; }
            @Override public VertexConsumer m_7120_(int u, int v) { return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            @Override public void m_5752_() { }
            @Override public void m_7404_(int r, int g, int b, int a) { }
            @Override public void m_141991_() { }
        };

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Every render type gets this one consumer, which keeps nothing, where the game gives
            // each type its own buffer.
            return NOTHING;
        }

        /** endBatch */
        public void m_109911_() {
        }

        /** endBatch of one render type */
        public void m_109912_(RenderType type) {
        }
    }
}
