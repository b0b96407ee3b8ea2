/*
 * Draws monster-model entities with GeckoLib, picking each entity's geometry, animation and
 * texture, and falling back to the dragon model whenever the requested one has not been baked.
 * Textures come from MonsterTextures, keyed by model and variant. The final size combines a
 * per-model factor from creatures/scales.json with an optional halving. A client reload listener
 * empties the texture cache and the scale map, so both are rebuilt lazily on the next render. The
 * renderer itself is registered on the mod event bus.
 */
package net.veldavia.dndsheets.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.veldavia.dndsheets.init.DndsheetsModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders a {@linkplain MonsterModelEntity creature model}: a GeckoLib model and animation,
 * a recoloured texture, and the items held in its {@code item_r} / {@code item_l} bones. Each
 * model can be scaled through {@code creatures/scales.json}.
 */
@Mod.EventBusSubscriber(modid = "dndsheets", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MonsterModelRenderer extends GeoEntityRenderer<MonsterModelEntity> {

    public MonsterModelRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.f_114477_ = 0.6F;
        addRenderLayer(new BlockAndItemGeoLayer<MonsterModelEntity>(this) {

            @Override
            protected ItemStack getStackForBone(GeoBone bone, MonsterModelEntity animatable) {
                // Only the two hand bones carry items. Returning null for any other bone leaves
                // that bone without a stack.
                return switch (bone.getName()) {
                    case "item_r" -> animatable.m_21205_();
                    case "item_l" -> animatable.m_21206_();
                    default -> null;
                };
            }

            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack,
                    MonsterModelEntity animatable) {
                // Every bone except item_l is treated as a right hand, including item_r.
                return bone.getName().equals("item_l")
                        ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
                    MonsterModelEntity animatable, MultiBufferSource bufferSource, float partialTick,
                    int packedLight, int packedOverlay) {
                boolean left = bone.getName().equals("item_l");
                // The three rotations run in a fixed order and turn bone space into the hand pose.
                // Rotations do not commute, so reordering them changes where the item points.
                poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                // The sideways offset is mirrored, -1/16 for the left bone and +1/16 for the
                // right, so both held items sit symmetrically. Both are lifted by 0.125.
                poseStack.m_252880_(left ? -1 / 16.0F : 1 / 16.0F, 0.125F, 0.0F);
                Minecraft.m_91087_().m_91291_().m_269491_(animatable, stack,
                        getTransformTypeForStack(bone, stack, animatable), left, poseStack, bufferSource,
                        animatable.m_9236_(), packedLight, packedOverlay, animatable.m_19879_());
            }
        });
    }

    @Override
    protected float getDeathMaxRotation(MonsterModelEntity entity) {
        // Returning zero removes the tilt that GeoEntityRenderer applies while the entity dies.
        return 0.0F;
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack,
            MonsterModelEntity animatable, BakedGeoModel model, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay) {
        // The scale is looked up under the entity's requested model name, not the drawn one, so a
        // fallback dragon takes the missing model's factor. For example, a factor of 1.5 with
        // m_6162_ true gives 0.5 * 1.5 = 0.75 on both width and height.
        float scale = (animatable.m_6162_() ? 0.5F : 1.0F) * modelScale(animatable.getModel());
        super.scaleModelForRender(widthScale * scale, heightScale * scale, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }

    /* ---- The creature behind the model ------------------------------------------------- */

    private static class Model extends GeoModel<MonsterModelEntity> {

        /**
         * Holds both the locations built by at() and the "missing:<name>" markers used to log each
         * missing model only once. It is never cleared, so it lives as long as this Model.
         */
        private final Map<String, ResourceLocation> cache = new ConcurrentHashMap<>();

        private ResourceLocation at(String path) {
            // Each path string is turned into a location once and then reused on every frame.
            return cache.computeIfAbsent(path, p -> new ResourceLocation("dndsheets", p));
        }

        private static final String FALLBACK = "dragon";

        /**
         * The creature actually drawn: the entity's model if GeckoLib has it baked, otherwise the
         * {@link #FALLBACK dragon}. A missing model is logged once per model name.
         */
        private String model(MonsterModelEntity entity) {
            String model = entity.getModel();
            // Presence is checked against GeckoLib's baked models. A model that never loaded and
            // one that failed to bake both fall back.
            if (GeckoLibCache.getBakedModels().containsKey(at("geo/entity/" + model + ".geo.json"))) {
                return model;
            }
            // putIfAbsent returns null only on the first insertion for a name, so later frames
            // skip the warning.
            if (cache.putIfAbsent("missing:" + model, at("missing")) == null) {
                DndsheetsMod.LOGGER.warn(
                        "dndsheets: creature model \"{}\" is not loaded; drawing \"{}\" instead.",
                        model, FALLBACK);
            }
            return FALLBACK;
        }

        @Override
        public ResourceLocation getModelResource(MonsterModelEntity entity) {
            return at("geo/entity/" + model(entity) + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(MonsterModelEntity entity) {
            // The variant is passed only when the drawn model is the requested one. A fallback
            // dragon is coloured "red".
            String model = model(entity);
            // The variant belongs to the creature that was summoned; a fallback has none.
            return MonsterTextures.get(model,
                    model.equals(entity.getModel()) ? entity.getVariant() : "red");
        }

        @Override
        public ResourceLocation getAnimationResource(MonsterModelEntity entity) {
            // Geometry and animation both go through model(entity), so they always name the same
            // creature.
            return at("animations/entity/" + model(entity) + ".animation.json");
        }
    }

    /* ---- Per-creature proportions ------------------------------------------------------ */

    private static Map<String, Float> scales;

    /**
     * The scale factor for a model, read from {@code creatures/scales.json} once per resource
     * reload. A model with no entry is drawn at {@code 1}.
     */
    private static float modelScale(String model) {
        // A null map means the file has not been read since start-up or since the last reload.
        if (scales == null) {
            Map<String, Float> read = new ConcurrentHashMap<>();
            try (InputStream in = Minecraft.m_91087_().m_91098_()
                    .m_215595_(new ResourceLocation("dndsheets", "creatures/scales.json"))) {
                // Entries are added one by one. If a later value is not numeric, the entries
                // before it stay in the map.
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject()
                        .entrySet().forEach(e -> read.put(e.getKey(), e.getValue().getAsFloat()));
            } catch (Exception ignored) {
                // No readable file means no scales: everything is drawn at its own size.
            }
            // The map is stored even when reading fails, so a missing file is not reopened every
            // frame until the next reload.
            scales = read;
        }
        // A model with no entry, such as one absent from the file, is drawn at 1.0.
        return scales.getOrDefault(model, 1.0F);
    }

    @SubscribeEvent
    public static void reloadTextures(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // This runs on each client resource reload. Clearing both caches makes the next render
            // rebuild textures from the new resources and re-read the scales.
            MonsterTextures.clear();
            scales = null;
        });
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // MonsterModelRenderer::new matches the constructor that takes the renderer context.
        event.registerEntityRenderer(DndsheetsModEntities.MONSTER_MODEL.get(), MonsterModelRenderer::new);
    }
}
