package net.veldavia.dndsheets.dungeon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Time-slices a big build so it doesn't freeze the server tick. {@link #paste} places a small build
 * synchronously and queues a big one to land a fixed budget per server tick. One paste at a time per DM;
 * casting a new one supersedes the old. */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class PasteQueue {
    /** Pastes at or below this land all at once. */
    private static final int IMMEDIATE_LIMIT = 8192;
    /** Blocks placed per server tick for a big build. */
    private static final int PER_TICK = 4096;

    /**
     * One queued paste. done is the index of the next block to place.
     */
    private static final class Job {
        final ServerLevel level;
        final BlockPos origin;
        final List<GridToStructure.PlacedBlock> blocks;
        final DungeonPiecePlacer.Materials materials;
        final Component doneMessage;
        final Runnable onDone;
        int done;

        Job(ServerLevel level, BlockPos origin, List<GridToStructure.PlacedBlock> blocks,
            DungeonPiecePlacer.Materials materials, Component doneMessage, Runnable onDone) {
            this.level = level;
            this.origin = origin;
            this.blocks = blocks;
            this.materials = materials;
            this.doneMessage = doneMessage;
            this.onDone = onDone;
        }
    }

    /**
     * One job per DM UUID. A put replaces the earlier job, and its unplaced blocks are never
     * placed.
     */
    private static final Map<UUID, Job> JOBS = new HashMap<>();

    private PasteQueue() {}

    public static boolean busy(ServerPlayer dm) {
        return JOBS.containsKey(dm.m_20148_());
    }

    /** Drop any pending paste job of this DM. */
    public static void cancel(ServerPlayer dm) {
        JOBS.remove(dm.m_20148_());
    }

    /** Paste now (small) or queue it (big), with no completion callback. */
    public static void paste(ServerPlayer dm, ServerLevel level, BlockPos origin,
                             List<GridToStructure.PlacedBlock> blocks,
                             DungeonPiecePlacer.Materials materials, Component doneMessage) {
        paste(dm, level, origin, blocks, materials, doneMessage, null);
    }

    /** Record the paste for undo, then place it now (at most {@link #IMMEDIATE_LIMIT} blocks) or queue it to land
     *  {@link #PER_TICK} blocks per server tick. {@code onDone} runs once the build is fully in the world — right after
     *  the synchronous place for a small build, or after the last slice lands for a queued one, as long as the DM is
     *  still online. */
    public static void paste(ServerPlayer dm, ServerLevel level, BlockPos origin,
                             List<GridToStructure.PlacedBlock> blocks,
                             DungeonPiecePlacer.Materials materials, Component doneMessage, Runnable onDone) {
        // The whole paste is recorded up front, before any block lands, even when it is queued.
        PasteHistory.record(dm, level, origin, blocks);
        Onboarding.mark(dm, "room_drawn");
        // Example: 8192 blocks land in one call, while 8193 are queued and land over three ticks
        // (4096, 4096, 1).
        if (blocks.size() <= IMMEDIATE_LIMIT) {
            // A big paste of this DM's still landing is superseded as a queued one would be.
            JOBS.remove(dm.m_20148_());
            DungeonPiecePlacer.place(level, origin, blocks, materials, "", false);
            if (onDone != null) onDone.run();
            done(dm, doneMessage);
            return;
        }
        JOBS.put(dm.m_20148_(), new Job(level, origin, blocks, materials, doneMessage, onDone));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs only in the END phase, once per server tick.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Job>> iterator = JOBS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Job> entry = iterator.next();
            Job job = entry.getValue();
            // Each DM's job gets its own slice per tick, so two jobs place twice as many blocks
            // per tick.
            int end = Math.min(job.blocks.size(), job.done + PER_TICK);
            DungeonPiecePlacer.place(job.level, job.origin, job.blocks.subList(job.done, end), job.materials, "", false);
            // This is the quarter reached before the slice. Example: with 20000 blocks, going from
            // 4096 to 8192 moves from quarter 0 to quarter 1, so 40% is reported.
            int before = job.done * 4 / job.blocks.size();
            job.done = end;
            // An offline DM gets no message and no onDone, but the blocks still land.
            ServerPlayer dm = job.level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (end >= job.blocks.size()) {
                // Removing through the iterator keeps the loop over JOBS valid.
                iterator.remove();
                if (dm != null) {
                    if (job.onDone != null) job.onDone.run();
                    done(dm, job.doneMessage);
                }
            } else if (dm != null && end * 4 / job.blocks.size() != before) {
                // Report progress in quarter steps.
                dm.m_5661_(Component.m_237110_(
                        "chat.dndsheets.dungeon.paste_progress", end * 100 / job.blocks.size()), true);
            }
        }
    }

    /**
     * The done message goes to chat and the undo hint goes to the action bar.
     */
    private static void done(ServerPlayer dm, Component doneMessage) {
        dm.m_213846_(doneMessage);
        dm.m_5661_(Component.m_237115_("chat.dndsheets.dungeon.paste_undo_hint"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // An unfinished job is dropped, but the blocks already placed stay. Its history entry
        // still restores every recorded cell.
        JOBS.remove(event.getEntity().m_20148_());
    }
}
