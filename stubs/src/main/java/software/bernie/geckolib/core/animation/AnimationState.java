// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler is given each frame; it holds the animation the handler picks. */
public class AnimationState<T> {
    private final T animatable;
    @Nullable
    private RawAnimation animation;

    /** Stand-in: a frame of {@code animatable}. */
    public AnimationState(T animatable) {
        this.animatable = animatable;
    }

    /** Picks {@code animation} and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    /** Stand-in: the animation picked, or null. */
    @Nullable
    public RawAnimation animation() {
        return animation;
    }
}
