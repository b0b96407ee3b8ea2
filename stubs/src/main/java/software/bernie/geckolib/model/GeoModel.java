// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoEntity;

/** Which geometry, texture and animations an animatable is drawn with. */
public abstract class GeoModel<T extends GeoEntity> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);
}
