// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoEntity;

/** Something that draws a GeckoLib model. */
public interface GeoRenderer<T extends GeoEntity> {
}
