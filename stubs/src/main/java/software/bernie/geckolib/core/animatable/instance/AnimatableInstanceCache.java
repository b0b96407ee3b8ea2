// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds one animatable's controllers, made the first time they are asked for. */
public class AnimatableInstanceCache {
    private final GeoEntity animatable;
    private AnimatableManager manager;

    /** Stand-in: the cache of {@code animatable}. */
    public AnimatableInstanceCache(GeoEntity animatable) {
        this.animatable = animatable;
    }

    /** Stand-in: the controllers, registered by the animatable on first use. */
    public synchronized AnimatableManager manager() {
        if (manager == null) manager = new AnimatableManager(animatable);
        return manager;
    }
}
