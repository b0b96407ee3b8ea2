/*
 * Keeps each saved door's blocks in step with its open flag and gates player interaction with door
 * blocks. Players who can act as Dungeon Master are exempt from the break gates, and their role is
 * passed into LogicEngine.doorClick for right clicks. capture records a door by walking connected
 * blocks of one type. apply rewrites any block that differs from the flag and sounds only real
 * flag changes. The server tick runs apply on every door every ten end-phase ticks, closing timed
 * doors first. Click, break and explosion handlers find doors by position through LogicStore.
 * Static maps hold the last applied flag per door id and the last notice time per player.
 */
package net.veldavia.dndsheets.dungeon.logic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.veldavia.dndsheets.CombatFx;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.FxPrefs;
import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Gates doors, forces their blocks to track the door flag, and sounds real transitions. Players
 * who can act as Dungeon Master are exempt from the gate.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class DoorGuard {
    /**
     * Only static members; never instantiated.
     */
    private DoorGuard() {}

    /** Server ticks between re-imposing every door's state. */
    private static final int REIMPOSE_TICKS = 10;

    /**
     * Minimum gap, in milliseconds, between two notices to the same player.
     */
    private static final long NOTICE_MS = 2000;
    /**
     * Keyed by player UUID and shared across all doors, so a notice from one door also silences
     * every other door for that player. Entries are removed on logout.
     */
    private static final Map<UUID, Long> LAST_NOTICE = new HashMap<>();
    /** Applied open/closed per door, so only real transitions make a sound. */
    private static final Map<String, Boolean> APPLIED = new HashMap<>();

    /**
     * Counts only end-phase server ticks; the short-circuit in onServerTick skips the increment in
     * the start phase.
     */
    private static int ticks;

    // --- Capture ------------------------------------------------------------

    public static String dim(Level level) {
        // Produces the dimension's resource id as text, the form stored in Door.dim and used as
        // the LogicStore lookup key.
        return level.m_46472_().m_135782_().toString();
    }

    public static int[] pos(BlockPos pos) {
        // Stores a position in the [x, y, z] array form used by DoorBlock.pos.
        return new int[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
    }

    public static BlockPos pos(int[] pos) {
        // Expects an array of at least three ints, in the same order pos(BlockPos) writes.
        return new BlockPos(pos[0], pos[1], pos[2]);
    }

    public static boolean openable(BlockState state) {
        // A block counts as openable when its state has the open property; this chooses between
        // the "openable" and "fill" door kinds.
        return state.m_61138_(BlockStateProperties.f_61446_);
    }

    /** The whole connected element — same block — from {@code start}, up to 64 blocks. */
    public static DungeonLogic.Door capture(ServerLevel level, BlockPos start) {
        // An air block at start yields null, so no door is recorded.
        BlockState first = level.m_8055_(start);
        if (first.m_60795_()) {
            return null;
        }
        Block block = first.m_60734_();
        boolean openable = openable(first);
        List<DungeonLogic.DoorBlock> blocks = new ArrayList<>();
        // Positions go into seen when first examined, whether or not they match. This means each
        // neighbour is tested only once, even when it touches several door blocks.
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start);
        seen.add(start);
        // Breadth-first walk that stops once LogicJson.MAX_DOOR_BLOCKS blocks are recorded. The
        // queue may still hold connected blocks at that point, and they are left out.
        while (!todo.isEmpty() && blocks.size() < LogicJson.MAX_DOOR_BLOCKS) {
            BlockPos at = todo.poll();
            BlockState state = level.m_8055_(at);
            if (openable) {
                // Every block of an openable door is saved closed, so the stored states are
                // independent of the door's state at capture time. apply sets the open property
                // again later.
                state = state.m_61124_(BlockStateProperties.f_61446_, false);
            }
            blocks.add(new DungeonLogic.DoorBlock(pos(at), BlockStateParser.m_116769_(state)));
            for (Direction direction : Direction.values()) {
                BlockPos next = at.m_121945_(direction);
                // Follows only the six face neighbours holding the same block as start, whatever
                // their state. Diagonal contact does not join a block.
                if (seen.add(next) && level.m_8055_(next).m_60713_(block)) {
                    todo.add(next);
                }
            }
        }
        DungeonLogic.Door door = new DungeonLogic.Door();
        door.dim = dim(level);
        door.blocks = blocks;
        // Only the first block's open property seeds the flag; a "fill" door always starts closed.
        door.kind = openable ? "openable" : "fill";
        door.open = openable && first.m_61143_(BlockStateProperties.f_61446_);
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
        door.name = Component.m_237115_(block.m_7705_()).getString();
        // The id comes from the block's registry path, not its display name, which is only kept as
        // door.name.
        door.id = suggestId(id.m_135815_());
        return door;
    }

    private static String suggestId(String base) {
        // Example: base "oak_door" stays "oak_door". Any character outside lowercase letters,
        // digits and underscore becomes "_", and the result is cut to 28 characters.
        String clean = base.replaceAll("[^a-z0-9_]", "_");
        if (clean.length() > 28) {
            clean = clean.substring(0, 28);
        }
        String id = clean;
        int n = 2;
        // Appends _2, _3, and so on until LogicStore has no door with that id. Example: if
        // "oak_door" and "oak_door_2" exist, the result is "oak_door_3".
        while (LogicStore.get().door(id) != null) {
            id = clean + "_" + n;
            n++;
        }
        return id;
    }

    private static BlockState parse(String state) {
        try {
            // Parses against the live block registry and does not allow block tags, so a stored
            // state must name one concrete block.
            return BlockStateParser.m_245437_(BuiltInRegistries.f_256975_.m_255303_(), state, false)
                    .f_234748_();
        } catch (Exception e) {
            // Callers treat null as "skip this block", so one bad saved state does not stop the
            // rest of the door being applied.
            return null;   // unknown block or unparsable state
        }
    }

    // --- Imposition ---------------------------------------------------------

    /** Make every saved block match the flag. Cheap: correct blocks are not touched. */
    public static void apply(DungeonLogic.Door door, ServerLevel level) {
        // put returns the flag from the previous apply. The first apply of a door since the map
        // was filled has no previous flag and so plays no sound; later calls sound only when the
        // flag actually changed.
        Boolean before = APPLIED.put(door.id, door.open);
        if (before != null && before != door.open) {
            sound(door, level);
        }
        for (DungeonLogic.DoorBlock block : door.blocks) {
            BlockPos at = pos(block.pos);
            // Unloaded positions are skipped and are left alone rather than loaded; the periodic
            // re-apply picks them up once they load.
            if (!level.m_46749_(at)) {
                continue;
            }
            BlockState saved = parse(block.state);
            if (saved == null) {
                continue;
            }
            BlockState now = level.m_8055_(at);
            BlockState want;
            if ("openable".equals(door.kind)) {
                // If the world still holds the saved block, its current state is kept, so
                // properties other than open stay as they are in the world. If another block
                // replaced it, the saved state is restored.
                BlockState base = now.m_60713_(saved.m_60734_()) ? now : saved;
                want = base.m_61138_(BlockStateProperties.f_61446_)
                        ? base.m_61124_(BlockStateProperties.f_61446_, door.open)
                        : base;
            } else {
                // A fill door swaps between air when open and the saved block when closed.
                want = door.open ? Blocks.f_50016_.m_49966_() : saved;
                // Only a gap that is currently air and has an entity inside its block box is left
                // open. The next tick that finds it clear fills it.
                if (!door.open && now.m_60795_() && !level.m_45976_(Entity.class,
                        new AABB(at)).isEmpty()) {
                    continue;   // never close onto an entity; leave the gap for now
                }
            }
            // Blocks already in the wanted state are not rewritten, so repeated calls are cheap.
            // Changes use flag 2 only.
            if (!now.equals(want)) {
                level.m_7731_(at, want, 2);
            }
        }
    }

    private static void sound(DungeonLogic.Door door, ServerLevel level) {
        // The sound plays at the first saved block and uses that block's type; a door with no
        // blocks is silent.
        if (door.blocks.isEmpty()) {
            return;
        }
        BlockPos at = pos(door.blocks.get(0).pos);
        BlockState saved = parse(door.blocks.get(0).state);
        if (saved == null) {
            return;
        }
        boolean iron = saved.m_60713_(Blocks.f_50166_) || saved.m_60713_(Blocks.f_50376_);
        SoundEvent sound;
        // Checks run in order: fill doors first, then door blocks with their own open and close
        // sounds, then fence gates, then the two blocks tested for iron, and finally a default
        // pair for any other openable block.
        if (!"openable".equals(door.kind)) {
            // The wall stands in, the wall sounds.
            sound = door.open ? saved.m_60827_().m_56775_() : saved.m_60827_().m_56777_();
        } else if (saved.m_60734_() instanceof DoorBlock d) {
            // Door blocks carry their own open and close sounds through their block set type, so
            // custom doors sound like themselves.
            sound = door.open ? d.m_278711_().f_271141_() : d.m_278711_().f_271502_();
        } else if (saved.m_60734_() instanceof FenceGateBlock) {
            sound = door.open ? SoundEvents.f_11873_ : SoundEvents.f_11872_;
        } else if (iron) {
            sound = door.open ? SoundEvents.f_12012_ : SoundEvents.f_12011_;
        } else {
            sound = door.open ? SoundEvents.f_12629_ : SoundEvents.f_12628_;
        }
        // Marked ESSENTIAL, so the effect preferences treat it as a sound that should be heard.
        CombatFx.sound(level, Vec3.m_82512_(at), sound, 1.0F, 1.0F, FxPrefs.FxWeight.ESSENTIAL);
    }

    /** A door's own level, or null when the dimension cannot be resolved. */
    public static ServerLevel levelOf(MinecraftServer server, String dim) {
        // An unparsable dim string gives a null id and therefore a null level, without throwing.
        ResourceLocation id = ResourceLocation.m_135820_(dim);
        return id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    // --- Ticks: imposition, auto-close --------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Example: with REIMPOSE_TICKS at 10, the work below runs on end-phase ticks 10, 20, 30,
        // and so on, roughly twice a second at the normal tick rate.
        if (event.phase != TickEvent.Phase.END || ++ticks % REIMPOSE_TICKS != 0) {
            return;
        }
        DungeonLogic logic = LogicStore.get();
        if (logic.doors.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (DungeonLogic.Door door : logic.doors) {
            ServerLevel level = levelOf(server, door.dim);
            if (level == null) {
                continue;
            }
            // after is the N of a close value "after:N" and is taken as not positive when the door
            // just stays.
            int after = LogicJson.seconds(door.close, "after:");
            // openedAt is transient, so it is zero after the logic is reloaded, and a door that
            // was open then will not auto-close until it is opened again. Example: with after 30,
            // a door opened at time t closes at the first check at or after t + 30000 ms when
            // nobody is near it.
            if (door.open && after > 0 && door.openedAt > 0
                    && now - door.openedAt >= after * 1000L && !occupied(door, level)) {
                // setDoor runs before apply, so the same pass writes the closed blocks and plays
                // the closing sound.
                LogicWorld.setDoor(level, door, false);
            }
            apply(door, level);
        }
    }

    private static boolean occupied(DungeonLogic.Door door, ServerLevel level) {
        for (DungeonLogic.DoorBlock block : door.blocks) {
            // Each block's box is grown by half a block on every side, so a player standing in or
            // right beside the doorway keeps a timed door open.
            if (!level.m_45976_(Player.class, new AABB(pos(block.pos)).m_82400_(0.5)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean exempt(Player player) {
        // The single test for the Dungeon Master exemption shared by all the handlers below.
        return DndsheetsMod.canActAsDm(player);
    }

    // --- The gate -----------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Matches by dimension and packed block position, so a click on any captured block of the
        // door finds it.
        DungeonLogic.Door door = LogicStore.doorAt(dim(event.getLevel()), event.getPos().m_121878_());
        if (door == null) {
            return;
        }
        Player clicker = event.getEntity();
        LogicEngine.DoorClick click = LogicEngine.doorClick(
                exempt(clicker), MonsterRegistry.isDmTool(clicker.m_21205_()),
                clicker.m_6144_(), !door.unlock.isEmpty());
        // Only the EDIT outcome lets the normal interaction through. Every other outcome cancels
        // the click on both client and server, so the door block never flips by itself.
        if (click == LogicEngine.DoorClick.EDIT) {
            return;     // the interaction is left to the held tool
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The cancel above already covers both sides and hands. The state change runs once, on the
        // server, for the main hand only, so the off-hand event does not toggle the door a second
        // time.
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(clicker instanceof ServerPlayer player)) {
            return;
        }
        if (click == LogicEngine.DoorClick.FORCE) {
            LogicWorld.setDoor(player.m_284548_(), door, !door.open);
        } else if (!door.open) {
            LogicWorld.onDoorTry(player, door);
        }
        // The client predicted a flip; settle it against the server's state.
        resync(player, door);
    }

    /** Push the server's state of each loaded door block to one client. */
    static void resync(ServerPlayer player, DungeonLogic.Door door) {
        for (DungeonLogic.DoorBlock block : door.blocks) {
            BlockPos at = pos(block.pos);
            // Only loaded blocks are sent; an update for an unloaded position would carry no real
            // state.
            if (player.m_284548_().m_46749_(at)) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(
                        player.m_284548_(), at));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        // Cancels block breaking progress on door blocks for anyone not exempt.
        if (LogicStore.doorAt(dim(event.getLevel()), event.getPos().m_121878_()) != null
                && !exempt(event.getEntity())) {
            event.setCanceled(true);    // no breaking progress on door blocks
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // The event's level is only a level accessor, and the dimension lookup needs a full Level;
        // anything else is let through.
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        DungeonLogic.Door door = LogicStore.doorAt(dim(level), event.getPos().m_121878_());
        if (door == null || exempt(event.getPlayer())) {
            return;
        }
        event.setCanceled(true);
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Break attempts get the door's notice with no needs text, so a "needs" door falls
            // back to the generic locked message.
            notice(player, door, null);
        }
    }

    /** Explosions leave door blocks standing. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        String dim = dim(event.getLevel());
        // Checks whether the dimension has any doors before scanning each affected position.
        if (!LogicStore.hasDoors(dim)) {
            return;
        }
        // Only the door positions are dropped from the affected list; the rest of the explosion
        // goes ahead as normal.
        event.getAffectedBlocks().removeIf(pos -> LogicStore.doorAt(dim, pos.m_121878_()) != null);
    }

    // --- Notices ------------------------------------------------------------

    /** A door's message to one player, rate-limited; {@code needs} names what the door needs. */
    public static void notice(ServerPlayer player, DungeonLogic.Door door, Component needs) {
        long now = System.currentTimeMillis();
        Long last = LAST_NOTICE.get(player.m_20148_());
        // A notice within 2000 ms of the last one to this player is dropped silently and does not
        // restart the window.
        if (last != null && now - last < NOTICE_MS) {
            return;
        }
        LAST_NOTICE.put(player.m_20148_(), now);
        // "generic" and "needs" select translated messages; any other message value is shown as
        // literal text.
        Component text = switch (door.message) {
            case "generic" -> Component.m_237115_("chat.dndsheets.dungeon_logic.door_locked");
            case "needs" -> needs != null
                    ? Component.m_237110_("chat.dndsheets.dungeon_logic.door_needs", needs)
                    : Component.m_237115_("chat.dndsheets.dungeon_logic.door_locked");
            default -> Component.m_237113_(door.message);
        };
        // The message is copied before it is styled gold, and the true flag shows it in the action
        // bar rather than the chat log.
        player.m_5661_(text.m_6881_().m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Clears the player's notice timestamp so the map does not keep entries for players who have
     * left.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_NOTICE.remove(event.getEntity().m_20148_());
    }
}
