// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

/** The animation controllers of one animatable (the stand-in plays nothing, so it holds none). */
public class AnimatableManager {
    /** Takes the controllers an animatable adds. */
    public static class ControllerRegistrar {
        public ControllerRegistrar add(AnimationController<?>... added) {
            return this;
        }
    }
}
