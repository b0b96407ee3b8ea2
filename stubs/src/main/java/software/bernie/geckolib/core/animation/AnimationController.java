// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

/**
 * A named controller: a handler that chooses the animation each frame, a blend time in ticks,
 * and animations that can be triggered by name. The stand-in plays nothing, so it keeps none of it.
 */
public class AnimationController<T> {
    /** Chooses what the controller plays. */
    @FunctionalInterface
    public interface AnimationStateHandler<A> {
        PlayState handle(AnimationState<A> state);
    }

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
    }

    /** Adds an animation that {@code triggerAnim} can start by {@code name}. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        return this;
    }
}
