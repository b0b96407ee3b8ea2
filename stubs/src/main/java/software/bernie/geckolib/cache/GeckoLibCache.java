// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** The models GeckoLib baked from the resources' {@code geo/} files. */
public final class GeckoLibCache {
    /** Stand-in: a model counts as baked when its geo file is in the resources. */
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>() {
        @Override
        public boolean containsKey(Object key) {
            return get(key) != null;
        }

        @Override
        public BakedGeoModel get(Object key) {
            // Only get and containsKey check the resources; iteration sees only models already
            // fetched, unlike GeckoLib's map, which is filled at reload.
            return key instanceof ResourceLocation id && Minecraft.m_91087_().m_91098_().m_213713_(id).isPresent()
                    ? super.computeIfAbsent(id, k -> new BakedGeoModel()) : null;
        }
    };

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return MODELS;
    }
}
