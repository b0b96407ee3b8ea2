// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

/** A sequence of named animations, each played once, looped or held on its last frame (the stand-in plays none). */
public final class RawAnimation {
    private RawAnimation() {
    }

    /** An empty sequence to add to. */
    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Then plays {@code name} once. */
    public RawAnimation thenPlay(String name) {
        // Names are not recorded here; GeckoLib adds a stage for each call.
        return this;
    }

    /** Then loops {@code name}. */
    public RawAnimation thenLoop(String name) {
        return this;
    }

    /** Then plays {@code name} and holds its last frame. */
    public RawAnimation thenPlayAndHold(String name) {
        return this;
    }
}
