package net.veldavia.dndsheets.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.logic.LogicStore;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What every build pasted, so it can be taken back out: the {@code undo}. A per-DM stack of the last few pastes — each one
 * remembers the blocks it put over ({@link #record}, before the pour) and any creatures it spawned
 * ({@link #addSpawned}), so undoing puts blocks and block entities back and removes the spawns. The stack is bounded
 * and kept in memory only.
 */
public final class PasteHistory {
    /**
     * At most this many pastes per DM are kept. Pushing one more drops the oldest, which can then
     * no longer be undone.
     */
    private static final int MAX_PER_DM = 5;

    /**
     * blockEntity is null when the cell had no block entity. Undo then restores only the state.
     */
    private record Saved(BlockPos pos, BlockState state, CompoundTag blockEntity) {}

    /** One paste: its dimension, the saved cells to restore, the entity ids to remove on undo, its origin and footprint,
     *  the drawing it came from and the logic it added. */
    private record Paste(ResourceKey<Level> dimension, List<Saved> blocks, List<UUID> spawned, int[] origin, int[] box,
                         String[] drawing, Map<String, List<String>> logic) {}

    /**
     * Keyed by DM UUID. Stacks are trimmed but never removed. It is a plain HashMap, so every
     * access must stay on one thread.
     */
    private static final Map<UUID, Deque<Paste>> HISTORY = new HashMap<>();

    private PasteHistory() {}

    /** Capture the prior state of every cell the paste is about to write, ahead of the pour. */
    public static void record(ServerPlayer dm, ServerLevel level, BlockPos origin, List<GridToStructure.PlacedBlock> blocks) {
        List<Saved> saved = new ArrayList<>();
        // Layout is min x, y, z then max x, y, z, inclusive world coordinates. It is seeded with
        // the extremes so the first block sets both corners. Example: origin (10,64,10) with
        // offsets (0,0,0) and (2,1,3) gives {10,64,10,12,65,13}.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (GridToStructure.PlacedBlock block : blocks) {
            BlockPos at = origin.m_7918_(block.x(), block.y(), block.z());
            BlockEntity be = level.m_7702_(at);
            // This reads what the cell holds now, so it must run before the pour. Saved entries
            // keep the order of blocks, and undo walks them backwards.
            saved.add(new Saved(at, level.m_8055_(at), be != null ? be.m_187480_() : null));
            box[0] = Math.min(box[0], at.m_123341_());
            box[1] = Math.min(box[1], at.m_123342_());
            box[2] = Math.min(box[2], at.m_123343_());
            box[3] = Math.max(box[3], at.m_123341_());
            box[4] = Math.max(box[4], at.m_123342_());
            box[5] = Math.max(box[5], at.m_123343_());
        }
        // With no blocks the box would keep its extreme seeds, so it collapses to the single
        // origin cell instead.
        if (blocks.isEmpty()) box = new int[] {origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), origin.m_123341_(), origin.m_123342_(), origin.m_123343_()};
        Deque<Paste> pastes = HISTORY.computeIfAbsent(dm.m_20148_(), id -> new ArrayDeque<>());
        // The drawing starts as two empty strings and the logic map starts empty. The setDrawing,
        // addSpawned and addLogic calls fill them in later. Until tagged, a paste never matches in
        // lastOf.
        pastes.push(new Paste(level.m_46472_(), saved, new ArrayList<>(),
                new int[] {origin.m_123341_(), origin.m_123342_(), origin.m_123343_()}, box, new String[] {"", ""}, new HashMap<>()));
        while (pastes.size() > MAX_PER_DM) pastes.removeLast();
    }

    /** Remember the creatures a paste spawned, so an undo can take them back out. */
    public static void addSpawned(ServerPlayer dm, List<UUID> spawned) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        // These taggers always write to the newest paste, so call them before this DM records
        // another. With no history, the spawns are dropped.
        if (pastes != null && !pastes.isEmpty()) pastes.peek().spawned().addAll(spawned);
    }

    /** Tag the most recent paste with the drawing it came from, so it can be found again by session or name. */
    public static void setDrawing(ServerPlayer dm, String session, String name) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        if (pastes != null && !pastes.isEmpty()) {
            pastes.peek().drawing()[0] = session;
            pastes.peek().drawing()[1] = name;
        }
    }

    /** Tag the most recent paste with the logic entries it added, so a later undo strips them. */
    public static void addLogic(ServerPlayer dm, Map<String, List<String>> added) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        if (pastes != null && !pastes.isEmpty()) pastes.peek().logic().putAll(added);
    }

    /** A paste's dimension, origin, footprint and drawing source. */
    public record Last(String dim, int[] origin, int[] box, String session, String name) {}

    /** The most recent paste; null if none. */
    public static Last lastBox(ServerPlayer dm) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        Paste paste = pastes != null ? pastes.peek() : null;
        return paste == null ? null : last(paste);
    }

    /** The newest recorded paste whose drawing matches this session or, failing that, this room name. A session match
     *  wins over a name match; within each, the most recent wins. Null if none. */
    public static Last lastOf(ServerPlayer dm, String session, String name) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        if (pastes == null) return null;
        // A deque iterates from the pushed end, so the newest paste is seen first.
        if (!session.isEmpty()) for (Paste p : pastes) if (session.equals(p.drawing()[0])) return last(p);
        if (!name.isEmpty()) for (Paste p : pastes) if (name.equals(p.drawing()[1])) return last(p);
        return null;
    }

    private static Last last(Paste p) {
        // Last shares the origin and box arrays with the history entry, so changing them changes
        // the record.
        return new Last(p.dimension().m_135782_().toString(), p.origin(), p.box(), p.drawing()[0], p.drawing()[1]);
    }

    /** What an undo removed — block cells written and creatures despawned — for the reply line. */
    public record Undone(int blocks, int creatures) {}

    /** Undo the most recent paste: put every saved cell back in reverse order, block entities included, then remove its
     *  still-living creatures and strip the logic it added. Null when there is nothing to undo or its dimension is
     *  not loaded; otherwise the counts reverted. */
    public static Undone undo(ServerPlayer dm) {
        Deque<Paste> pastes = HISTORY.get(dm.m_20148_());
        // The paste is popped before the level check. If its dimension isn't loaded, it is
        // discarded rather than kept.
        Paste paste = pastes != null ? pastes.poll() : null;
        if (paste == null) return null;
        ServerLevel level = dm.f_8924_.m_129880_(paste.dimension());
        if (level == null) return null;
        List<Saved> blocks = paste.blocks();
        // Reverse order matters when a cell appears twice. Its earliest saved state, the one from
        // before the paste, is written last and wins.
        for (int i = blocks.size() - 1; i >= 0; i--) {
            Saved saved = blocks.get(i);
            // Flag 2: send the change to clients.
            level.m_7731_(saved.pos(), saved.state(), 2);
            if (saved.blockEntity() != null) {
                BlockEntity be = level.m_7702_(saved.pos());
                // The saved data loads into whatever block entity the restored state created. If
                // none exists, the data is skipped.
                if (be != null) be.m_142466_(saved.blockEntity());
            }
        }
        int removed = 0;
        for (UUID id : paste.spawned()) {
            Entity entity = level.m_8791_(id);
            // Only living creatures are removed and counted. Ones not found or already dead are
            // skipped.
            if (entity != null && entity.m_6084_()) {
                entity.m_146870_();
                removed++;
            }
        }
        if (!paste.logic().isEmpty()) {
            LogicJson.unmerge(LogicStore.get(), paste.logic());
            LogicStore.markDirty();
        }
        // blocks counts every saved cell, including ones the paste left unchanged.
        return new Undone(blocks.size(), removed);
    }
}
