// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.object.PlayState;

/**
 * A named controller: a handler that chooses the animation each frame, a blend time in ticks,
 * and animations that can be triggered by name. The stand-in plays nothing; it holds what it is given.
 */
public class AnimationController<T> {
    /** Chooses what the controller plays. */
    @FunctionalInterface
    public interface AnimationStateHandler<A> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new LinkedHashMap<>();
    @Nullable
    private RawAnimation triggered;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    /** Adds an animation that {@code triggerAnim} can start by {@code name}. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerable.put(name, animation);
        return this;
    }

    /** Stand-in: the controller's name. */
    public String name() {
        return name;
    }

    /** Stand-in: the blend time in ticks. */
    public int transitionTicks() {
        return transitionTicks;
    }

    /** Stand-in: holds the triggerable animation {@code animName}, if this controller has one by that name. */
    void trigger(String animName) {
        RawAnimation animation = triggerable.get(animName);
        if (animation != null) triggered = animation;
    }

    /** Stand-in: the animation last triggered on this controller, or null. */
    @Nullable
    public RawAnimation triggered() {
        return triggered;
    }
}
