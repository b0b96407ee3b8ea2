// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Game bus: a living entity is drawn, with the pose and buffers it is drawn into. */
public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    /**
     * Forge's event also carries the renderer of type M, the partial tick and packed light, and
     * has a cancelable Pre; this stub has only Post.
     */
    private final T entity;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;

    protected RenderLivingEvent(T entity, PoseStack poseStack, MultiBufferSource buffers) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.buffers = buffers;
    }

    public T getEntity() {
        return entity;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return buffers;
    }

    /** After the entity is drawn. */
    public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack poseStack, MultiBufferSource buffers) {
            super(entity, poseStack, buffers);
        }
    }
}
