// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler is given each frame (the stand-in plays nothing). */
public class AnimationState<T> {
    /** Picks {@code animation} and keeps playing. */
    public PlayState setAndContinue(RawAnimation animation) {
        // The animation is ignored here; GeckoLib sets it on the controller.
        return PlayState.CONTINUE;
    }
}
