/*
 * Draws up to five condition icons in a row above the head of each living entity other than the
 * local player. This happens only while the turn HUD is active, the entity is visible to the
 * player, and its roster row exists, is not defeated and lists conditions. Condition strings are
 * mapped to textures through Icons, then deduplicated and capped. Each texture is emitted as one
 * camera-facing quad in its own render type. The entity's pose stack is pushed before the row and
 * popped after it, so the entity's own transform is left unchanged.
 */
package net.veldavia.dndsheets.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.veldavia.dndsheets.client.gui.Icons;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The over-head condition indicators: a small row of glyphs above another
 * living entity's head while the turn HUD is active. Only entities with a
 * roster row get them.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "dndsheets")
public class ConditionBillboards {

    /**
     * Conditions past this cap are dropped in roster order. Duplicate icons and unmapped
     * conditions do not count toward it.
     */
    private static final int MAX_GLYPHS = 5;
    /** Glyph size in world units. */
    private static final float GLYPH = 0.30F;
    /**
     * Spacing between adjacent glyphs, so glyph centres sit GLYPH + GAP = 0.34 units apart.
     */
    private static final float GAP = 0.04F;
    /**
     * Added to the entity's height to set the height of the row's centre.
     */
    private static final float ABOVE_HEAD = 0.95F;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        if (!TurnHudState.active()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (entity == Minecraft.m_91087_().f_91074_) {
            return;
        }
        // Nothing is shown for entities the local player can't see.
        if (entity.m_20177_(Minecraft.m_91087_().f_91074_)) {
            return;
        }
        TurnStateMessage.RosterRow row = TurnHudState.rowOf(entity.m_19879_());
        if (row == null || row.defeated() || row.conditions().isEmpty()) {
            return;
        }
        List<ResourceLocation> glyphs = new ArrayList<>();
        for (String cond : row.conditions()) {
            ResourceLocation t = Icons.condition(cond);
            // A condition with no icon is skipped, and so is a texture already queued, so two
            // conditions sharing an icon show it once. Adding stops when five are queued.
            if (t != null && !glyphs.contains(t) && glyphs.size() < MAX_GLYPHS) {
                glyphs.add(t);
            }
        }
        if (glyphs.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() + ABOVE_HEAD, 0.0D);
        // Always flat to the camera, like the nameplate.
        poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);

        float step = GLYPH + GAP;
        // Centres the row on the entity. With three glyphs, startX = -(2 * 0.34) / 2 = -0.34,
        // which puts the centres at -0.34, 0 and 0.34.
        float startX = -(glyphs.size() - 1) * step / 2F;
        for (int i = 0; i < glyphs.size(); i++) {
            // A buffer is fetched for each glyph because each texture needs its own render type.
            VertexConsumer buffer = event.getMultiBufferSource()
                    .m_6299_(RenderType.m_110473_(glyphs.get(i)));
            quad(poseStack, buffer, startX + i * step);
        }
        poseStack.m_85849_();
    }

    /**
     * Emits one square of side GLYPH centred at (centerX, 0) in the current pose, with UVs
     * spanning the whole texture.
     */
    private static void quad(PoseStack poseStack, VertexConsumer buffer,
                             float centerX) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float half = GLYPH / 2F;
        vertex(buffer, pose, normal, centerX - half, -half, 0F, 0F);
        vertex(buffer, pose, normal, centerX - half, half, 0F, 1F);
        vertex(buffer, pose, normal, centerX + half, half, 1F, 1F);
        vertex(buffer, pose, normal, centerX + half, -half, 1F, 0F);
    }

    /**
     * Writes one vertex at z 0 with opaque white colour, the default overlay, a fixed packed light
     * value and a +Z normal transformed by the pose's normal matrix.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f pose,
                               Matrix3f normal, float x, float y, float u, float v) {
        buffer.m_252986_(pose, x, y, 0F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0F, 0F, 1F)
                .m_5752_();
    }
}
