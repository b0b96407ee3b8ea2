// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animatable.instance;

/** Holds one animatable's controllers (the stand-in plays nothing, so it holds none). */
public class AnimatableInstanceCache {
}
