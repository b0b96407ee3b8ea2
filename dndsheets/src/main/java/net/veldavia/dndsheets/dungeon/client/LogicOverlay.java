/*
 * On each level render, draws the overlay last pushed into LogicClient, provided both it and the
 * local player exist and the toggle or DM tool allows it. Coordinates are shifted by the camera
 * position so world block coordinates can be used directly. Zones and door markers are drawn as
 * boxes, and links as single segments. All of these go into one line buffer, which is flushed
 * after the pose is restored.
 */
package net.veldavia.dndsheets.dungeon.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders the server-pushed spatial overlay: zone wireframes (red while held), a small marker box above each door
 * (green when open) and a line per link. Drawn while {@link LogicClient#showOverlay} is on or while the player holds
 * the DM tool in the main hand.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LogicOverlay {
    private LogicOverlay() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so filtering to one stage keeps every shape from
        // being drawn several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        JsonObject overlay = LogicClient.overlay;
        Player viewer = Minecraft.m_91087_().f_91074_;
        // The overlay is null before the first push, and the player is null while no world is
        // loaded.
        if (overlay == null || viewer == null) return;
        // Without the toggle, only show while the DM tool is in the main hand.
        if (!LogicClient.showOverlay
                && !MonsterRegistry.isDmTool(viewer.m_21205_())) return;

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // This push must stay paired with the pop below, or the camera shift would leak into later
        // rendering.
        pose.m_85836_();
        // Moving by minus the camera position lets block coordinates be passed as world positions.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        for (JsonElement element : overlay.getAsJsonArray("zones")) {
            JsonObject zone = element.getAsJsonObject();
            // The box holds min x, y, z then max x, y, z. The max corner gets +1 so the far faces
            // enclose the last block; a one-block zone at x 5 spans 5 to 6.
            int[] b = ints(zone.getAsJsonArray("box"));
            boolean held = zone.get("held").getAsBoolean();
            // A held zone draws red and any other zone draws blue.
            float r = held ? 0.9F : 0.3F, g = held ? 0.2F : 0.55F, bl = held ? 0.2F : 0.95F;
            LevelRenderer.m_109608_(pose, lines, b[0], b[1], b[2], b[3] + 1, b[4] + 1, b[5] + 1, r, g, bl, 1.0F);
        }
        for (JsonElement element : overlay.getAsJsonArray("doors")) {
            JsonObject door = element.getAsJsonObject();
            int[] position = ints(door.getAsJsonArray("pos"));
            boolean open = door.get("open").getAsBoolean();
            float r = open ? 0.3F : 0.95F, g = open ? 0.85F : 0.75F, bl = open ? 0.4F : 0.2F;
            // The marker is a 0.4-wide cube centred over the door block, floating 1.1 to 1.5 above
            // its base.
            LevelRenderer.m_109608_(pose, lines, position[0] + 0.3, position[1] + 1.1, position[2] + 0.3,
                    position[0] + 0.7, position[1] + 1.5, position[2] + 0.7, r, g, bl, 1.0F);
        }
        // Link lines: one segment between the centres of the two linked blocks.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        for (JsonElement element : overlay.getAsJsonArray("links")) {
            JsonArray link = element.getAsJsonArray();
            int[] from = ints(link.get(0).getAsJsonArray());
            int[] to = ints(link.get(1).getAsJsonArray());
            float r = 0.95F, g = 0.75F, bl = 0.2F;
            // The normalized direction serves as the line normal. The 0.001 floor stops a division
            // by zero when both ends are the same block.
            float dx = to[0] - from[0], dy = to[1] - from[1], dz = to[2] - from[2];
            float len = (float) Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
            dx /= len; dy /= len; dz /= len;
            // The +0.5 offsets put each end at the centre of its block.
            lines.m_252986_(matrix, from[0] + 0.5F, from[1] + 0.5F, from[2] + 0.5F).m_85950_(r, g, bl, 1.0F)
                    .m_252939_(pose.m_85850_().m_252943_(), dx, dy, dz).m_5752_();
            lines.m_252986_(matrix, to[0] + 0.5F, to[1] + 0.5F, to[2] + 0.5F).m_85950_(r, g, bl, 1.0F)
                    .m_252939_(pose.m_85850_().m_252943_(), dx, dy, dz).m_5752_();
        }

        pose.m_85849_();
        // The queued line vertices are flushed once the pose has been restored.
        buffers.m_109912_(RenderType.m_110504_());
    }

    /**
     * Every element is read as an int, and the array length is taken as it comes.
     */
    private static int[] ints(JsonArray array) {
        int[] out = new int[array.size()];
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).getAsInt();
        return out;
    }
}
