// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** An entity animated by GeckoLib: it names its animation controllers and keeps their cache. */
public interface GeoEntity {
    /** Adds this entity's animation controllers. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** The cache holding this entity's controllers. */
    AnimatableInstanceCache getAnimatableInstanceCache();

    /**
     * Asks the controller {@code controllerName} (any controller when null) to play its
     * triggerable animation {@code animName}; the stand-in plays nothing.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
    }
}
