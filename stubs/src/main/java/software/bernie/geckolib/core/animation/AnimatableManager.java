// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;

/** The animation controllers of one animatable, by name. */
public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    /** Stand-in: asks {@code animatable} for its controllers. */
    public AnimatableManager(GeoEntity animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    /** Stand-in: the controller called {@code name}, or null. */
    @Nullable
    public AnimationController<?> controller(String name) {
        return controllers.get(name);
    }

    /** Stand-in: passes a trigger to the named controller, or to each one when the name is null. */
    public void trigger(@Nullable String controllerName, String animName) {
        for (AnimationController<?> c : controllers.values()) {
            if (controllerName == null || controllerName.equals(c.name())) c.trigger(animName);
        }
    }

    /** Takes the controllers an animatable adds. */
    public static class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers;

        ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> c : added) controllers.put(c.name(), c);
            return this;
        }
    }
}
