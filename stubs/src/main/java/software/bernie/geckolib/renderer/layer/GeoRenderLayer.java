// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Something drawn on top of a model. */
public abstract class GeoRenderLayer<T extends GeoEntity> {
    /**
     * The renderer is dropped here; GeckoLib keeps it for getRenderer.
     */
    protected GeoRenderLayer(GeoRenderer<T> renderer) {
    }
}
