/*
 * Turns the relative block list that GridToStructure.convert produces into blocks in a level. Each
 * entry is offset from the paste origin, and its kind picks a state through the public helpers
 * below. Those helpers resolve an id through the block registry with a fallback, then apply a
 * facing and, for doors, a half. After a block is set, any text on the entry is loaded into that
 * block's block entity.
 */
package net.veldavia.dndsheets.dungeon;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Puts {@link GridToStructure.PlacedBlock}s into a level. The state of each kind comes from the
 * static helpers here, which the in-world preview uses too, so the preview shows what a paste
 * builds.
 */
public final class DungeonPiecePlacer {

    /**
     * Resolved once, when the class loads, from the vanilla namespace through state(); FLOOR and
     * WALL fall back to these when neither the cell nor the build names a block.
     */
    public static final BlockState DEFAULT_FLOOR = state("stone_bricks");
    public static final BlockState DEFAULT_WALL = state("cobblestone");
    public static final BlockState DEFAULT_OBJECT = state("barrel");
    private static final BlockState DEFAULT_LIGHT = state("wall_torch");
    private static final BlockState DEFAULT_STAIRS = state("stone_brick_stairs");
    /**
     * Doorways fall back to this, so a doorway cell with no block id becomes an open gap.
     */
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /** Wall and floor blocks of a build; null for the defaults. */
    public record Materials(@Nullable ResourceLocation wall, @Nullable ResourceLocation floor) {}

    private DungeonPiecePlacer() {}

    /**
     * Sets every block at {@code origin} plus its offset. START and CONNECTOR cells are marks, which
     * a paste (the one caller, with no {@code pool} and no {@code markers}) does not build.
     */
    public static void place(ServerLevel level, BlockPos origin, List<GridToStructure.PlacedBlock> blocks,
                             Materials materials, String pool, boolean markers) {
        // The blocks are set in list order, and DOORWAY depends on that: the lower door block must
        // already stand when the block above it is placed.
        for (GridToStructure.PlacedBlock b : blocks) {
            BlockPos at = origin.m_7918_(b.x(), b.y(), b.z());
            BlockState state = switch (b.kind()) {
                case AIR -> AIR;
                // Falls back twice: the cell's own block, then the build's floor material, then
                // stone bricks. For example, with a null blockId and Materials(null,
                // "minecraft:oak_planks"), the result is oak planks.
                case FLOOR -> resolveOrDefault(b.blockId(), resolveOrDefault(materials.floor(), DEFAULT_FLOOR));
                case WALL -> resolveOrDefault(b.blockId(), resolveOrDefault(materials.wall(), DEFAULT_WALL));
                case LIGHT -> lightState(b.blockId(), b.facing());
                case OBJECT -> objectStateFor(b.blockId(), b.facing());
                case STAIRS -> stairsState(b.blockId(), b.facing());
                // A doorway block standing on the same door block is its upper half.
                case DOORWAY -> doorwayState(b.blockId(), b.facing(), level.m_8055_(at.m_7495_())
                        .m_60713_(doorwayState(b.blockId(), b.facing(), false).m_60734_()));
                case SIGN -> Blocks.f_50095_.m_49966_();
                // These kinds resolve to null, and the next line skips them, so they never reach
                // the level.
                case CONNECTOR, START -> null;
            };
            if (state == null) continue;
            level.m_7731_(at, state, 2);
            BlockEntity be = level.m_7702_(at);
            // The tag is built only when the entry carries text and the new block has a block
            // entity; it holds the text under the "text" key.
            if (be != null && b.text() != null) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("text", b.text());
                be.m_142466_(tag);
            }
        }
    }

    /** The default state of a registered block, or {@code fallback} for null or an unknown id. */
    public static BlockState resolveOrDefault(@Nullable ResourceLocation id, BlockState fallback) {
        // An id that is not in the registry falls back as well, so a stale or mistyped id in saved
        // data still builds the default.
        return id != null && BuiltInRegistries.f_256975_.m_7804_(id)
                ? BuiltInRegistries.f_256975_.m_7745_(id).m_49966_() : fallback;
    }

    /** A wall light hanging from the wall behind it, facing away from that wall. */
    public static BlockState lightState(@Nullable ResourceLocation id, @Nullable Direction facing) {
        // The facing is the direction from the wall towards the room, as GridToStructure.wallSide
        // works it out.
        return facing(resolveOrDefault(id, DEFAULT_LIGHT), facing);
    }

    /**
     * Uses the barrel when no block is chosen; the facing only applies to blocks that have the
     * facing property (see facing()).
     */
    public static BlockState objectStateFor(@Nullable ResourceLocation id, @Nullable Direction facing) {
        return facing(resolveOrDefault(id, DEFAULT_OBJECT), facing);
    }

    /**
     * Same resolution as objects, with stone brick stairs as the default.
     */
    public static BlockState stairsState(@Nullable ResourceLocation id, @Nullable Direction facing) {
        return facing(resolveOrDefault(id, DEFAULT_STAIRS), facing);
    }

    /**
     * One block of a doorway: the door block turned to {@code facing}, its upper half when
     * {@code upper}; air for an opening without a block.
     */
    public static BlockState doorwayState(@Nullable ResourceLocation id, @Nullable Direction facing, boolean upper) {
        // When the id resolves to nothing, the result is AIR. AIR has no half property, so the
        // check below leaves it as air.
        BlockState state = facing(resolveOrDefault(id, AIR), facing);
        return state.m_61138_(BlockStateProperties.f_61401_)
                ? state.m_61124_(BlockStateProperties.f_61401_, upper ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER)
                : state;
    }

    /**
     * A direction is applied only if its axis passes the check and the state has the facing
     * property. Otherwise the state comes back unchanged, so blocks without that property ignore a
     * facing, and so does a null one.
     */
    private static BlockState facing(BlockState state, @Nullable Direction facing) {
        return facing != null && facing.m_122434_().m_122479_() && state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61124_(BlockStateProperties.f_61374_, facing) : state;
    }

    /**
     * Always looks up the vanilla namespace; it serves only the default constants above.
     */
    private static BlockState state(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id)).m_49966_();
    }
}
