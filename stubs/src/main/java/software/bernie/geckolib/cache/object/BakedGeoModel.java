// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.cache.object;

/** A model ready to draw; the stand-in draws nothing, so it holds nothing. */
public class BakedGeoModel {
}
