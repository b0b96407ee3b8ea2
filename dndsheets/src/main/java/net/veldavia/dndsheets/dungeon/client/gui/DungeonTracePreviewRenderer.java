package net.veldavia.dndsheets.dungeon.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.veldavia.dndsheets.dungeon.DungeonPiecePlacer;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While the Dungeon Trace editor screen is open (or a draft is kept in
 * {@link DungeonTracePreview}), draws the traced layout in the world: a box
 * around the whole layout, a translucent ghost of the real block for each
 * buildable cell, a red box where an existing block cannot be replaced, and a
 * coloured box for START / CONNECTOR markers. AIR cells render nothing.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DungeonTracePreviewRenderer {

    private static final int DOOR_COLOR  = 0x4A90D9;
    private static final int START_COLOR = 0x2ECC71;

    /** Opacity of the drawn preview (the ghost). Lower = more transparent. */
    private static final int GHOST_ALPHA = 120;
    /** How far from the camera (per axis) individual cells are still drawn. */
    private static final int PREVIEW_RADIUS = 32;

    private DungeonTracePreviewRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so everything is drawn only at this one stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // An open editor screen takes precedence over the kept draft.
        DungeonTraceScreen trace = Minecraft.m_91087_().f_91080_ instanceof DungeonTraceScreen s
                ? s : DungeonTracePreview.draft;
        Player player = Minecraft.m_91087_().f_91074_;
        Level level = Minecraft.m_91087_().f_91073_;
        if (trace == null || player == null || level == null) return;

        BlockPos o = trace.previewOrigin(player);
        List<GridToStructure.PlacedBlock> blocks = trace.placedBlocks();
        // With nothing to draw, clear the count so an earlier conflict total does not linger.
        if (blocks.isEmpty()) {
            DungeonTracePreview.conflicts = 0;
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();

        pose.m_85836_();
        // Shifting by the negative camera position lets world block coordinates be used directly
        // below.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // One box around the preview's whole bounding region, drawn regardless
        // of distance.
        int mxX = 0, mxY = 0, mxZ = 0;
        // The maxima start at 0, so the box always begins at the origin corner. For example, cells
        // at x = 0..4 give mxX = 5, a box from o.x to o.x + 5.
        for (GridToStructure.PlacedBlock b : blocks) {
            mxX = Math.max(mxX, b.x() + 1); mxY = Math.max(mxY, b.y() + 1); mxZ = Math.max(mxZ, b.z() + 1);
        }
        LevelRenderer.m_109608_(pose, buffers.m_6299_(RenderType.m_110504_()),
                o.m_123341_(), o.m_123342_(), o.m_123343_(),
                o.m_123341_() + mxX, o.m_123342_() + mxY, o.m_123343_() + mxZ,
                1f, 1f, 1f, 0.6f);

        // Only counts cells that are drawn. Cells beyond PREVIEW_RADIUS or already built are never
        // counted.
        int conflicts = 0;
        for (GridToStructure.PlacedBlock b : blocks) {
            // AIR is open space (nothing built).
            if (b.kind() == GridToStructure.Kind.AIR) continue;
            // The culling below is per axis, so the drawn region is a cube of side 2 ×
            // PREVIEW_RADIUS around the camera, measured to each cell's centre.
            BlockPos p = o.m_7918_(b.x(), b.y(), b.z());
            if (Math.abs(p.m_123341_() + 0.5 - cam.f_82479_) > PREVIEW_RADIUS
                    || Math.abs(p.m_123342_() + 0.5 - cam.f_82480_) > PREVIEW_RADIUS
                    || Math.abs(p.m_123343_() + 0.5 - cam.f_82481_) > PREVIEW_RADIUS) {
                continue;                    // beyond drawing distance — skip
            }
            // Every exit from the loop body below pops with m_85849_, keeping the pose stack
            // balanced.
            pose.m_85836_();
            pose.m_252880_(p.m_123341_(), p.m_123342_(), p.m_123343_());

            // Mark-only cells (START / CONNECTOR) show a coloured box so they read
            // as guides, not as part of the build.
            if (b.kind() == GridToStructure.Kind.CONNECTOR || b.kind() == GridToStructure.Kind.START) {
                int base = b.kind() == GridToStructure.Kind.START ? START_COLOR : DOOR_COLOR;
                // Splits 0xRRGGBB into 0..1 floats. For example, START_COLOR gives 0x2E/255 ≈
                // 0.18, 0xCC/255 = 0.8 and 0x71/255 ≈ 0.44.
                float pr = ((base >> 16) & 0xFF) / 255f, pg = ((base >> 8) & 0xFF) / 255f, pb = (base & 0xFF) / 255f;
                LevelRenderer.m_109608_(pose, buffers.m_6299_(RenderType.m_110504_()),
                        0, 0, 0, 1, 1, 1, pr, pg, pb, 1f);
                pose.m_85849_();
                continue;
            }

            // Real-block preview at world scale, using the same states as the builder.
            BlockState state = stateFor(b, trace);
            BlockState existing = level.m_8055_(p);
            // Only the block is compared, not its properties, so a differently facing or shaped
            // copy still counts as built.
            if (existing.m_60713_(state.m_60734_())) {
                pose.m_85849_();                 // already built — nothing to add
                continue;
            }
            // Any existing block that fails m_247087_ is counted as a conflict instead of being
            // ghosted.
            if (!existing.m_247087_()) {
                conflicts++;
                // Red box = this one block won't build.
                LevelRenderer.m_109608_(pose, buffers.m_6299_(RenderType.m_110504_()),
                        0, 0, 0, 1, 1, 1, 1f, 0.2f, 0.2f, 1f);
                pose.m_85849_();
                continue;
            }
            BakedModel model = dispatcher.m_110910_(state);
            VertexConsumer ghost = new GhostVertexConsumer(
                    buffers.m_6299_(RenderType.m_110466_()), GHOST_ALPHA);
            dispatcher.m_110937_().m_111067_(pose.m_85850_(), ghost, state, model,
                    1f, 1f, 1f, 15728880, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        pose.m_85849_();
        // Flushes the buffers before returning so this frame's boxes and ghosts are actually
        // drawn.
        buffers.m_109911_();
        DungeonTracePreview.conflicts = conflicts;
    }

    /**
     * The real BlockState for a drawn cell — what the builder places. Most
     * kinds are resolved through {@link DungeonPiecePlacer}; mark-only and AIR
     * cells fall back to the default object state.
     */
    private static BlockState stateFor(GridToStructure.PlacedBlock b, DungeonTraceScreen trace) {
        // CONNECTOR, START and AIR never reach here from onRenderLevel. Their case only keeps the
        // switch exhaustive.
        return switch (b.kind()) {
            // The cell's own block id wins, then the screen's floor id, then DEFAULT_FLOOR. WALL
            // follows the same order.
            case FLOOR -> DungeonPiecePlacer.resolveOrDefault(b.blockId(),
                    DungeonPiecePlacer.resolveOrDefault(trace.floorBlockId(), DungeonPiecePlacer.DEFAULT_FLOOR));
            case WALL  -> DungeonPiecePlacer.resolveOrDefault(b.blockId(),
                    DungeonPiecePlacer.resolveOrDefault(trace.wallBlockId(), DungeonPiecePlacer.DEFAULT_WALL));
            case LIGHT -> DungeonPiecePlacer.lightState(b.blockId(), b.facing());
            case OBJECT -> DungeonPiecePlacer.objectStateFor(b.blockId(), b.facing());
            case STAIRS -> DungeonPiecePlacer.stairsState(b.blockId(), b.facing());
            case DOORWAY -> DungeonPiecePlacer.doorwayState(b.blockId(), b.facing(), true);
            case SIGN -> Blocks.f_50095_.m_49966_();
            case CONNECTOR, START, AIR -> DungeonPiecePlacer.DEFAULT_OBJECT;
        };
    }

    // ---- helpers -------------------------------------------------------------

    /** Wraps a real vertex consumer, replacing every vertex's alpha so the
     *  tessellated block reads as a ghost. UV/lightmap/overlay/normal are kept. */
    private static final class GhostVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int alpha;
        GhostVertexConsumer(VertexConsumer delegate, int alpha) { this.delegate = delegate; this.alpha = alpha; }
        /**
         * Each method returns the wrapper, not the delegate, so chained calls keep passing through
         * the alpha override.
         */
        @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
        /**
         * Both colour paths, here and m_7404_, substitute the fixed alpha. The incoming alpha is
         * ignored.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, alpha); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { delegate.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) { delegate.m_7404_(r, g, b, alpha); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }
}
