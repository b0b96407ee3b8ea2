package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.ChatFeedback;
import net.veldavia.dndsheets.CombatFx;
import net.veldavia.dndsheets.DiceManager;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.FxPrefs;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.TurnActionManager;
import net.veldavia.dndsheets.TurnManager;
import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.PasteHistory;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JigsawBlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The world side of dungeon logic. Events from the world — mechanism power
 * changes, deaths, pickups, item use, door tries, checks, DM wand clicks and
 * screen messages — go to the engine, and its outcome is carried out here:
 * door states, spoken lines, spawns, combat, sounds, objectives and notices.
 *
 * <p>The engine decides; this class performs. It keeps only small in-memory
 * state: the door each DM is editing, pending zone corners, check retry
 * waits and the last power state of each mechanism.</p>
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class LogicWorld {

    /**
     * Persistent-data tag naming the group of monsters a spawn action
     * summoned.
     */
    public static final String GROUP_TAG = "dndsheets_logic_group";

    /**
     * Item tag holding a door key.
     */
    public static final String KEY_TAG = "dndsheets_key";

    private LogicWorld() {
    }

    /**
     * Which door each DM last opened in the editor, so a clicked mechanism
     * can be linked to it.
     */
    private static final Map<UUID, String> EDITING_DOOR = new HashMap<>();

    /**
     * The first corner of each DM's pending zone.
     */
    private static final Map<UUID, int[]> FIRST_CORNER = new HashMap<>();

    /**
     * Failed checks by player and door: "<actor uuid>|<door id>" to retry-at
     * millis.
     */
    private static final Map<String, Long> RETRY = new HashMap<>();

    /**
     * Last power state per dimension and mechanism position ("<dim>|<pos>"), so only changes are
     * reported.
     */
    private static final Map<String, Boolean> POWERED = new HashMap<>();

    /**
     * The tick of each player's last right-click with an item on a block, so the use in the air
     * that the same click goes on to is not reported again.
     */
    private static final Map<UUID, Long> BLOCK_USE = new HashMap<>();

    /**
     * Server ticks counted while logic exists; the overlay sync runs every
     * 40 of them.
     */
    private static int ticks;

    /**
     * Wand reach in blocks.
     */
    private static final double WAND_REACH = 6.0;

    // ============================================================
    // The world context — the engine's questions, answered in-world.
    // ============================================================

    /**
     * Conditions asked of the world: who acted, what they hold, who stands
     * where.
     */
    static final class WorldCtx implements LogicEngine.Ctx {
        final ServerLevel level;
        final ServerPlayer actor;
        /**
         * the stack an item_* event is about
         */
        ItemStack eventItem = ItemStack.f_41583_;
        /**
         * for defeated events: the one just killed may still be standing here
         */
        Entity dying;

        WorldCtx(ServerLevel level, ServerPlayer actor) {
            this.level = level;
            this.actor = actor;
        }

        @Override
        public String actor() {
            // Null when no player acted, as for mechanism events and setDoor(ServerLevel, ...).
            return actor == null ? null : actor.m_20149_();
        }

        @Override
        public boolean isDm() {
            return actor != null && DndsheetsMod.canActAsDm(actor);
        }

        @Override
        public long now() {
            return System.currentTimeMillis();
        }

        @Override
        public boolean hasItem(JsonObject condition) {
            return actor != null && findItem(actor, condition) != null;
        }

        @Override
        public boolean eventItemMatches(JsonObject params) {
            return matches(eventItem, params);
        }

        @Override
        public boolean zoneEmpty(String zoneId) {
            DungeonLogic.Zone zone = LogicStore.get().zone(zoneId);
            ServerLevel at = zone == null ? null : DoorGuard.levelOf(
                    level.m_7654_(), zone.dim);
            // An unknown zone, or one whose dimension has no level, counts as empty here. The same
            // zone counts as not all inside and not clear in the checks below.
            return at == null || ZoneGuard.countInside(at, zone) == 0;
        }

        @Override
        public boolean allInside(String zoneId) {
            DungeonLogic.Zone zone = LogicStore.get().zone(zoneId);
            ServerLevel at = zone == null ? null : DoorGuard.levelOf(
                    level.m_7654_(), zone.dim);
            return at != null && ZoneGuard.allInside(at, zone);
        }

        @Override
        public boolean zoneClear(String zoneId) {
            DungeonLogic.Zone zone = LogicStore.get().zone(zoneId);
            ServerLevel at = zone == null ? null : DoorGuard.levelOf(
                    level.m_7654_(), zone.dim);
            // at is null whenever zone is, so the zone.box read never meets a null zone.
            if (at == null || zone.box == null) return false;
            // Only living monsters count; the one dying right now does not.
            return at.m_6443_(LivingEntity.class, box(zone),
                    e -> e != dying && e.m_6084_()
                            && TurnManager.isMonster(e)).isEmpty();
        }
    }

    /**
     * A zone's cuboid as a box.
     */
    static AABB box(DungeonLogic.Zone zone) {
        int[] b = zone.box;
        // The box holds two corner blocks, and the +1 on the second corner puts that corner's
        // block inside the box. When the first corner is the lower one, {0,64,0,2,66,2} spans 0–3,
        // 64–67 and 0–3, three blocks each way.
        return new AABB(b[0], b[1], b[2], b[3] + 1, b[4] + 1, b[5] + 1);
    }

    /**
     * The centre of a zone's box.
     */
    static Vec3 center(DungeonLogic.Zone zone) {
        return box(zone).m_82399_();
    }

    // ============================================================
    // Held items: what a stack matches — one rule for pickups AND keys.
    // ============================================================

    /**
     * Does this stack match a piece's {@code item}/{@code nbt} pair?
     */
    static boolean matches(ItemStack stack, JsonObject condition) {
        // An empty stack, or a condition without item, never matches.
        if (stack.m_41619_() || !condition.has("item")) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (!id.toString().equals(condition.get("item").getAsString())) return false;
        if (!condition.has("nbt")) return true;
        try {
            // Partial compare: the stack may carry more tags than the condition asks for.
            CompoundTag want = TagParser.m_129359_(condition.get("nbt").toString());
            return NbtUtils.m_129235_(want, stack.m_41783_(), true);
        } catch (Exception e) {
            // Unparsable nbt in the condition matches nothing.
            return false;
        }
    }

    /**
     * The first inventory stack that matches, if any.
     */
    static ItemStack findItem(Player player, JsonObject condition) {
        // Slots are scanned in order, so the first matching slot is the one a consuming door takes
        // from.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (matches(stack, condition)) return stack;
        }
        // null, not an empty stack, means nothing matched.
        return null;
    }

    // ============================================================
    // handle — one event goes in, the engine decides.
    // ============================================================

    /**
     * Runs one event through the engine and carries out the outcome.
     */
    public static void handle(ServerLevel level, ServerPlayer actor, JsonObject event) {
        handle(new WorldCtx(level, actor), event);
    }

    static void handle(WorldCtx ctx, JsonObject event) {
        DungeonLogic logic = LogicStore.get();
        // An empty logic skips the engine entirely.
        if (logic.isEmpty()) return;
        finish(ctx, LogicEngine.handle(logic, event, ctx));
    }

    // ============================================================
    // Doors
    // ============================================================

    /**
     * Opens or closes a door through the engine and carries out the outcome.
     */
    public static void setDoor(ServerLevel level, DungeonLogic.Door door, boolean open) {
        // No actor: the engine sees the change as coming from nobody.
        setDoor(new WorldCtx(level, null), door, open);
    }

    static void setDoor(WorldCtx ctx, DungeonLogic.Door door, boolean open) {
        finish(ctx, LogicEngine.open(LogicStore.get(), door, open, ctx));
    }

    /**
     * Carry out what the engine wants: set the door blocks, run each action,
     * send the notices to DMs, announce released zones and changed
     * objectives, and keep the DM tools current.
     */
    static void finish(WorldCtx ctx, LogicEngine.Outcome out) {
        // An empty outcome returns before anything else, so there is no save and no overlay.
        if (out.isEmpty()) return;
        MinecraftServer server = ctx.level.m_7654_();
        DungeonLogic logic = LogicStore.get();

        for (String id : out.doors) {
            DungeonLogic.Door door = logic.door(id);
            ServerLevel at = door == null ? null : DoorGuard.levelOf(server, door.dim);
            // A door whose dimension has no level keeps its stored state; only its blocks are not
            // set now.
            if (at != null) DoorGuard.apply(door, at);
        }
        for (LogicEngine.WorldAction action : out.actions) {
            try {
                worldAction(ctx, action);
            } catch (RuntimeException e) {
                // One failing action must not stop the others.
                DndsheetsDungeonMod.LOGGER.warn(
                        "dndsheets: dungeon logic action {} of {} failed: {}",
                        action.action(), action.trigger(), e.toString());
            }
        }
        for (LogicEngine.Notice notice : out.notices) toDms(server,
                Component.m_237110_("chat.dndsheets.dungeon_logic.notice." + notice.code(),
                        notice.arg()));
        for (String id : out.released) {
            DungeonLogic.Zone zone = logic.zone(id);
            ServerLevel at = zone == null ? null : DoorGuard.levelOf(server, zone.dim);
            if (at != null) ChatFeedback.quest(at, center(zone),
                    Component.m_237110_("chat.dndsheets.dungeon_logic.zone_released",
                            label(zone.name, zone.id)));
        }
        // Changed objectives are announced, then everyone gets the new list.
        if (!out.objectives.isEmpty()) {
            for (String id : out.objectives) announceObjective(server, logic.objective(id));
            syncObjectives(server);
        }

        // The store is marked dirty and the overlay refreshed only when the outcome reports a
        // change.
        if (out.changed()) {
            LogicStore.markDirty();
            overlayToDms(server);
        }
    }

    /**
     * name if it has one, else id
     */
    static String label(String name, String id) {
        // A blank name falls back to the id, just as a null one does.
        return name == null || name.isBlank() ? id : name;
    }

    /**
     * A private line to every connected DM.
     */
    static void toDms(MinecraftServer server, Component message) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (DndsheetsMod.canActAsDm(player)) {
                player.m_213846_(message.m_6881_()
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    // ============================================================
    // Actions: say, spawn, combat, sound.
    // ============================================================

    /**
     * Carries out one world action, at its zone if it names one, else at the
     * actor.
     */
    private static void worldAction(WorldCtx ctx, LogicEngine.WorldAction action) {
        String type = DungeonLogic.type(action.action());
        JsonObject p = DungeonLogic.params(action.action());
        DungeonLogic.Zone zone = action.zone() == null ? null
                : LogicStore.get().zone(action.zone());
        ServerLevel level = zone == null ? ctx.level
                : DoorGuard.levelOf(ctx.level.m_7654_(), zone.dim);
        // A zone whose dimension has no level falls back to the event's level, while where stays
        // the zone's centre.
        if (level == null) level = ctx.level;
        // where is null when there is neither a zone nor an actor. Combat and sound then do
        // nothing, and say reaches the whole level.
        Vec3 where = zone != null ? center(zone)
                : ctx.actor != null ? ctx.actor.m_20182_() : null;

        switch (type) {
            case "spawn" -> {
                String monster = p.get("monster").getAsString();
                int count = p.get("count").getAsInt();
                JsonObject at = p.getAsJsonObject("at");
                DungeonLogic.Zone in = at.has("zone")
                        ? LogicStore.get().zone(at.get("zone").getAsString()) : null;
                // When no level is found for the spawn zone's dimension, spawnLevel is null and
                // the loop spawns nothing.
                ServerLevel spawnLevel = in == null ? level
                        : DoorGuard.levelOf(level.m_7654_(), in.dim);
                String group = p.has("group") ? p.get("group").getAsString() : null;
                for (int i = 0; i < count && spawnLevel != null; i++) {
                    // Without a zone in at, the at.pos array is required and every monster spawns
                    // at that one position.
                    Vec3 spot = in != null ? freeSpot(spawnLevel, in)
                            : Vec3.m_82539_(DoorGuard.pos(intArray(
                                    at.getAsJsonArray("pos"))));
                    Entity spawned = MonsterRegistry.spawnAt(spawnLevel, spot.f_82479_, spot.f_82480_,
                            spot.f_82481_, monster, group == null ? null
                                    : e -> e.getPersistentData().m_128359_(
                                            GROUP_TAG, group));
                    // An unknown monster: the DMs hear the name that was not found.
                    if (spawned == null) {
                        toDms(level.m_7654_(), Component.m_237110_(
                                "chat.dndsheets.dungeon_logic.notice.no_monster",
                                monster, action.trigger()));
                        // The first failed spawn ends the whole action, so an unknown monster
                        // yields one notice rather than one per count.
                        return;
                    }
                }
            }
            case "combat" -> {
                boolean atActivator = p.has("at")
                        && p.get("at").getAsString().equals("activator");
                Vec3 pos = atActivator && ctx.actor != null
                        ? ctx.actor.m_20182_() : where;
                if (pos != null) TurnManager.startAt(level, pos, 30.0, ctx.actor);
            }
            case "sound" -> {
                // Played from the activator, else from the nearest player to the spot.
                Entity source = ctx.actor;
                if (source == null && where != null) {
                    // Only a player within 30 blocks of where can be the source; with none in
                    // range, no sound plays.
                    source = level.m_45924_(where.f_82479_, where.f_82480_, where.f_82481_, 30.0, false);
                }
                if (source != null) CombatFx.sound(source,
                        sound(p.get("sound").getAsString()), 1.5f, 1.0f, FxPrefs.FxWeight.CORE);
            }
            case "say" -> {
                Component text = Component.m_237113_("\u201c" + p.get("text").getAsString()
                        + "\u201d").m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
                boolean onlyActivator = p.has("to")
                        && p.get("to").getAsString().equals("activator");
                if (onlyActivator) {
                    if (ctx.actor != null) ctx.actor.m_213846_(text);
                } else {
                    // Heard within 30 blocks of the spot, or by everyone in the level without one.
                    double r2 = 30 * 30;
                    for (ServerPlayer player : level.m_6907_()) {
                        if (where == null || player.m_20238_(where) <= r2) {
                            player.m_213846_(text);
                        }
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * a JSON [x, y, z] array as an int[3]
     */
    static int[] intArray(JsonArray array) {
        // Only the first three entries are read.
        return new int[] {array.get(0).getAsInt(), array.get(1).getAsInt(),
                array.get(2).getAsInt()};
    }

    /**
     * A spot in the zone with solid ground below and two free blocks. Ten
     * random columns are tried, then the centre is used.
     */
    private static Vec3 freeSpot(ServerLevel level, DungeonLogic.Zone zone) {
        int[] b = zone.box;
        for (int i = 0; i < 10; i++) {
            // Bounds are inclusive: with b[0] = 10 and b[3] = 14, one of 5 columns from 10 to 14
            // is picked. This expects b[3] ≥ b[0] and b[5] ≥ b[2].
            int x = b[0] + level.f_46441_.m_188503_(b[3] - b[0] + 1);
            int z = b[2] + level.f_46441_.m_188503_(b[5] - b[2] + 1);
            // y stays below b[4], so the head block at y + 1 is still inside the box.
            for (int y = b[1]; y < b[4]; y++) {
                BlockPos at = new BlockPos(x, y, z);
                if (level.m_8055_(at.m_7495_()).m_280296_()
                        && level.m_8055_(at).m_60795_()
                        && level.m_8055_(at.m_7494_()).m_60795_()) {
                    return Vec3.m_82539_(at);
                }
            }
        }
        // The centre is not checked for room, so it may lie inside blocks.
        return center(zone);
    }

    /**
     * sound name → vanilla sound
     */
    static SoundEvent sound(String name) {
        return switch (name) {
            case "roar" -> SoundEvents.f_12363_;
            case "door_heavy" -> SoundEvents.f_12056_;
            case "bell" -> SoundEvents.f_11699_;
            case "thunder" -> SoundEvents.f_12090_;
            case "cave" -> SoundEvents.f_11689_.m_203334_();
            case "fail" -> SoundEvents.f_12507_;
            case "ok" -> SoundEvents.f_12275_;
            default -> SoundEvents.f_12049_;
        };
    }

    // ============================================================
    // Locks
    // ============================================================

    /**
     * A player tried a door and the engine decides ({@link LogicEngine#tryUnlock}).
     * OPEN may spend the key item and opens the door; CHECK asks the client
     * for the roll unless this player still waits; anything else tells the
     * player what the door needs.
     */
    static void onDoorTry(ServerPlayer player, DungeonLogic.Door door) {
        DungeonLogic logic = LogicStore.get();
        WorldCtx ctx = new WorldCtx(player.m_284548_(), player);
        LogicEngine.Unlock unlock = LogicEngine.tryUnlock(logic, door, ctx);

        switch (unlock.kind()) {
            case OPEN ->
            {
                // The door's `consume` flag takes one key item.
                if (door.consume && DungeonLogic.type(unlock.condition()).equals("item")) {
                    ItemStack key = findItem(player,
                            DungeonLogic.params(unlock.condition()));
                    if (key != null) key.m_41774_(1);
                }
                setDoor(ctx, door, true);
            }
            case CHECK ->
            {
                long wait = waitLeft(player, door);
                if (wait > 0) {
                    // (wait + 999) / 1000 rounds up to whole seconds. 1 ms left shows 1, 1000 ms
                    // shows 1 and 1001 ms shows 2, so a positive wait never reads 0.
                    player.m_5661_(Component.m_237110_(
                            "chat.dndsheets.dungeon_logic.check_wait", (wait + 999) / 1000)
                            .m_130940_(ChatFormatting.GOLD), true);
                    return;
                }
                // The client shows the check; the roll itself happens in onCheck.
                JsonObject p = DungeonLogic.params(unlock.condition());
                JsonObject payload = new JsonObject();
                payload.addProperty("open", "check");
                payload.addProperty("door", door.id);
                payload.addProperty("name", label(door.name, door.id));
                payload.addProperty("skill", p.get("skill").getAsString());
                payload.addProperty("dc", p.get("dc").getAsInt());
                DungeonLogicMessage.send(player, DungeonLogicMessage.Action.SNAPSHOT,
                        payload.toString());
            }
            default -> DoorGuard.notice(player, door, needs(logic, door));
        }
    }

    /**
     * How long this player's check on this door still waits; 0 or less means
     * no wait.
     */
    private static long waitLeft(ServerPlayer player, DungeonLogic.Door door) {
        Long until = RETRY.get(player.m_20149_() + "|" + door.id);
        // Turns negative once the wait has passed; callers only test > 0.
        return until == null ? 0 : until - System.currentTimeMillis();
    }

    /**
     * What would open this door, joined with " / " — or, when nothing is
     * readable, that only the DM can.
     */
    static Component needs(DungeonLogic logic, DungeonLogic.Door door) {
        MutableComponent out = Component.m_237119_();
        boolean first = true;
        for (JsonObject c : door.unlock) {
            Component part = needOf(logic, c);
            // A condition with nothing readable adds no part and no separator. If none is
            // readable, the DM-only line is used, just as for an empty unlock list.
            if (part == null) continue;
            if (!first) out.m_130946_(" / ");
            out.m_7220_(part);
            first = false;
        }
        return first ? Component.m_237115_("chat.dndsheets.dungeon_logic.needs_dm")
                : out;
    }

    /**
     * One condition as something to read, or null (see {@link #needs}).
     */
    @Nullable
    private static Component needOf(DungeonLogic logic, JsonObject condition) {
        JsonObject p = DungeonLogic.params(condition);
        return switch (DungeonLogic.type(condition)) {
            case "item" -> {
                Item item = BuiltInRegistries.f_257033_.m_7745_(
                        ResourceLocation.m_135820_(p.get("item").getAsString()));
                yield Component.m_237115_(item.m_5524_());
            }
            case "check" -> Component.m_237110_(
                    "chat.dndsheets.dungeon_logic.needs_check",
                    skillName(p.get("skill").getAsString()), p.get("dc").getAsInt());
            case "objective" ->
            {
                DungeonLogic.Objective o = logic.objective(p.get("objective").getAsString());
                // A hidden objective is not shown to players as a requirement.
                yield o != null && o.visible ? Component.m_237113_(o.title) : null;
            }
            default -> null;
        };
    }

    /**
     * The readable name of a check's skill.
     */
    public static Component skillName(String key) {
        if (key.equals("thieves_tools")) {
            return Component.m_237115_("gui.dndsheets.dungeon_logic.skill.thieves_tools");
        }
        // thieves_tools is tested first. Other three-letter keys use option labels, and every
        // other key uses a skill label.
        return key.length() == 3
                ? Component.m_237115_("gui.dndsheets.option." + key)
                : Component.m_237115_("gui.dndsheets.character_sheet.label_skill_" + key);
    }

    /**
     * The check roll for a closed door near the player: the player's sheet
     * rolls the condition's skill through {@link TurnActionManager#checkRoll},
     * the roll is broadcast, meeting the DC opens the door and failing starts
     * the door's retry wait.
     */
    public static void onCheck(ServerPlayer player, String doorId) {
        DungeonLogic logic = LogicStore.get();
        DungeonLogic.Door door = logic.door(doorId.trim());
        if (door == null || door.open
                || player.m_20238_(Vec3.m_82512_(DoorGuard.pos(door.blocks.get(0).pos))) > 64.0) {
            return;
        }
        // The first check condition of the door counts, the one the prompt showed.
        JsonObject check = null;
        for (JsonObject c : door.unlock) {
            if (check == null && DungeonLogic.type(c).equals("check")) {
                check = c;
            }
        }
        if (check == null) {
            return;
        }
        // The wait is checked here as well as before the prompt is sent, so a repeated check
        // message cannot roll during the wait.
        if (waitLeft(player, door) > 0) return;
        JsonObject p = DungeonLogic.params(check);
        String skill = p.get("skill").getAsString();
        int dc = p.get("dc").getAsInt();
        JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
        DiceManager.RollOutcome roll = TurnActionManager.checkRoll(sheet, skill);
        // A roll without a result counts as 0, which fails any DC above 0.
        int total = roll.result() != null ? roll.result().getValue() : 0;
        String context = skillName(skill).getString() + " · DC " + dc;
        ChatFeedback.broadcast(player, ChatFeedback.roll(
                SheetLoader.characterNameOf(sheet, player), context, roll.formatted()));
        if (total >= dc) {
            // Opening goes through the engine like any other open, so whatever the engine runs on
            // an open runs here too.
            setDoor(new WorldCtx(player.m_284548_(), player), door, true);
        } else {
            // door.retry is in seconds: a retry of 30 holds this player at this door for 30000 ms,
            // and 0 allows an immediate retry. Entries are never removed; an expired one reads as
            // no wait.
            RETRY.put(player.m_20149_() + "|" + door.id,
                    System.currentTimeMillis() + door.retry * 1000L);
            player.m_5661_(Component.m_237115_(
                    "chat.dndsheets.dungeon_logic.check_failed")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // ============================================================
    // The DM wand
    // ============================================================

    /**
     * DM clicks a block with the wand. A plain click on a marked door in
     * reach toggles it. A sneak-click opens the editor of a marked door,
     * links a mechanism to the door being edited, or captures the block as
     * a new door.
     */
    @SubscribeEvent
    public static void onWandBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!MonsterRegistry.isDmTool(event.getItemStack())) return;
        // Structure and jigsaw blocks keep their own screens.
        BlockEntity be = event.getLevel()
                .m_7702_(event.getPos());
        if (be instanceof StructureBlockEntity
                || be instanceof JigsawBlockEntity) {
            return;
        }
        if (!DndsheetsMod.canActAsDm(event.getEntity())) return;

        // A door along the look ray, no farther than the clicked spot, answers first.
        if (LogicStore.doorAt(DoorGuard.dim(event.getLevel()), event.getPos().m_121878_()) == null
                && wandAtDoor(event.getEntity(), event.getHand(),
                event.getHitVec().m_82450_().m_82554_(event.getEntity().m_146892_()))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (!event.getEntity().m_6144_()) return;

        // A sneak-click belongs to the editor, so the block itself does not react.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The click was cancelled on both sides above, but the work runs only on the server and
        // for the main hand, so one click acts once.
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer dm)) return;

        ServerLevel level = dm.m_284548_();
        BlockPos pos = event.getPos();
        DungeonLogic.Door existing = LogicStore.doorAt(DoorGuard.dim(level), pos.m_121878_());
        if (existing != null) {
            openDoorEditor(dm, existing.id);
            return;
        }

        // Levers, buttons, pressure plates and powered blocks that are no door
        // link as mechanisms to the door being edited.
        BlockState state = level.m_8055_(pos);
        // A block with the power property counts only when DoorGuard.openable rejects it, so a
        // door part is captured as a door rather than linked.
        boolean mechanism = state.m_60734_() instanceof LeverBlock
                || state.m_60734_()
                instanceof ButtonBlock
                || state.m_60734_()
                instanceof BasePressurePlateBlock
                || (state.m_61138_(BlockStateProperties.f_61448_)
                && !DoorGuard.openable(state));
        String editing = EDITING_DOOR.get(dm.m_20148_());
        // A remembered door that has since been deleted is ignored, and the click falls through to
        // capture.
        if (mechanism && editing != null
                && LogicStore.get().door(editing) != null) {
            linkMechanism(dm, LogicStore.get().door(editing), pos);
            return;
        }

        DungeonLogic.Door door = DoorGuard.capture(level, pos);
        if (door == null) return;   // not a door
        JsonObject extra = new JsonObject();
        extra.add("door", LogicJson.entityToJson(door));
        sendSnapshot(dm, "door_new", extra);
    }

    /**
     * DM right-clicks the air with the wand: a marked door in reach answers
     * first; otherwise sneak-clicks set zone corners, first then second.
     */
    @SubscribeEvent
    public static void onWandAir(PlayerInteractEvent.RightClickItem event) {
        if (!MonsterRegistry.isDmTool(event.getItemStack())
                || !DndsheetsMod.canActAsDm(event.getEntity())) return;
        if (wandAtDoor(event.getEntity(), event.getHand(), WAND_REACH)) {
            // A door hit cancels the use on both sides, so the wand does nothing else with this
            // click.
            event.setCanceled(true);
            return;
        }

        if (!event.getEntity().m_6144_()) return;
        if (event.getLevel().m_5776_() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer dm)) return;
        event.setCanceled(true);

        int[] here = DoorGuard.pos(dm.m_20183_());
        // Taking the stored corner out makes clicks alternate. A stored corner is paired with this
        // one; otherwise this one is stored. A third click starts a new zone.
        int[] first = FIRST_CORNER.remove(dm.m_20148_());
        if (first == null) {
            FIRST_CORNER.put(dm.m_20148_(), here);
            dm.m_213846_(Component.m_237110_(
                    "chat.dndsheets.dungeon_logic.corner_one",
                    here[0], here[1], here[2]).m_130940_(ChatFormatting.GRAY));
            return;
        }
        // The second corner is raised two blocks so the zone covers a standing player.
        JsonObject extra = new JsonObject();
        JsonArray box = new JsonArray();
        // Both corners are the blocks at the DM's feet. First (10,64,10) and then (14,64,14) give
        // [10,64,10,14,66,14].
        for (int v : new int[] {first[0], first[1], first[2],
                here[0], here[1] + 2, here[2]}) box.add(v);
        extra.add("box", box);
        extra.addProperty("dim", DoorGuard.dim(dm.m_9236_()));
        sendSnapshot(dm, "zone_new", extra);
    }

    /**
     * Casts the look ray against marked doors. On a main-hand click a
     * sneaking DM opens the door's editor, otherwise the door is toggled.
     * Returns whether a door was hit.
     */
    private static boolean wandAtDoor(Player player, InteractionHand hand, double reach) {
        String dim = DoorGuard.dim(player.m_9236_());
        if (!LogicStore.hasDoors(dim)) return false;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        int[] at = LogicEngine.firstAlong(
                new double[] {eye.f_82479_, eye.f_82480_, eye.f_82481_},
                new double[] {look.f_82479_, look.f_82480_, look.f_82481_},
                Math.min(reach, WAND_REACH),
                (x, y, z) -> LogicStore.doorAt(dim, LogicStore.key(x, y, z)) != null);
        if (at == null) return false;

        DungeonLogic.Door door = LogicStore.doorAt(dim, LogicStore.key(at[0], at[1], at[2]));
        if (player instanceof ServerPlayer dm && hand == InteractionHand.MAIN_HAND) {
            if (dm.m_6144_()) {
                openDoorEditor(dm, door.id);
            } else {
                setDoor(dm.m_284548_(), door, !door.open);
                DoorGuard.resync(dm, door);
            }
        }
        // A hit is reported on the client too, where nothing is toggled, so both sides cancel the
        // same click.
        return true;
    }

    /**
     * Links a block as a mechanism condition of the door. Duplicates are
     * not added again.
     */
    private static void linkMechanism(ServerPlayer dm, DungeonLogic.Door door,
                                      BlockPos pos) {
        JsonArray at = new JsonArray();
        at.add(pos.m_123341_());
        at.add(pos.m_123342_());
        at.add(pos.m_123343_());
        // An already-linked position is not added again, but the DM still gets the confirmation
        // and the overlay.
        if (!LogicEngine.linked(door, at)) {
            JsonObject params = new JsonObject();
            params.add("pos", at);
            door.unlock.add(DungeonLogic.piece("mechanism", params));
            LogicStore.markDirty();
        }
        dm.m_213846_(Component.m_237110_(
                "chat.dndsheets.dungeon_logic.linked",
                label(door.name, door.id)).m_130940_(ChatFormatting.GRAY));
        overlayToDms(dm.m_20194_());
    }

    /**
     * Open the door editor for an existing door, remembering which one.
     */
    public static void openDoorEditor(ServerPlayer dm, String id) {
        EDITING_DOOR.put(dm.m_20148_(), id);
        // The editor is opened by "door:" plus the id, so a door with id gate opens "door:gate".
        sendSnapshot(dm, "door:" + id, null);
    }

    /**
     * Sends the current logic with what the screen should open. A payload
     * that would be too large goes without the logic and is marked
     * {@code too_big}.
     */
    public static void sendSnapshot(ServerPlayer dm, String open, @Nullable JsonObject extra) {
        // extra is deep-copied, so adding open and logic never changes the caller's object.
        JsonObject payload = extra != null ? extra.deepCopy() : new JsonObject();
        payload.addProperty("open", open);
        payload.add("logic", LogicJson.toTree(LogicStore.get()));
        String text = payload.toString();
        // The limit counts characters of the JSON text. Without the logic, the screen still gets
        // what to open and the extra fields.
        if (text.length() > DungeonLogicMessage.MAX_PAYLOAD) {
            payload.remove("logic");
            payload.addProperty("too_big", true);
            text = payload.toString();
        }
        DungeonLogicMessage.send(dm, DungeonLogicMessage.Action.SNAPSHOT, text);
    }

    // ============================================================
    // Ticks and world events
    // ============================================================

    /**
     * Every tick: each mechanism block's power is compared with the last
     * look and a change fires a mechanism event. Every 40 ticks DMs holding
     * the wand get a fresh overlay.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || LogicStore.get().isEmpty()) return;
        ticks++;

        for (ServerLevel level : server.m_129785_()) {
            String dim = DoorGuard.dim(level);

            // The set is copied because the events fired below can change the logic while it is
            // being walked.
            for (Long key : List.copyOf(LogicStore.mechanisms(dim))) {
                BlockPos pos = BlockPos.m_122022_(key);
                // A skipped position keeps its last recorded state, so a flip that happened
                // meanwhile fires once it is looked at again.
                if (!level.m_46749_(pos)) continue;
                BlockState state = level.m_8055_(pos);
                boolean on = state.m_61138_(BlockStateProperties.f_61448_)
                        ? state.m_61143_(BlockStateProperties.f_61448_)
                        : level.m_276867_(pos);
                Boolean was = POWERED.put(dim + "|" + key, on);
                // The first look at a mechanism only records its state. Power a mechanism already
                // has when the logic is first seen fires nothing; only later flips fire.
                if (was == null || was == on) continue;
                JsonObject params = new JsonObject();
                JsonArray at = new JsonArray();
                at.add(pos.m_123341_());
                at.add(pos.m_123342_());
                at.add(pos.m_123343_());
                params.add("pos", at);
                params.addProperty("dim", dim);
                handle(level, null, DungeonLogic.piece(
                        on ? "mechanism" : "mechanism_off", params));
            }
        }

        // At 20 ticks a second this runs every 2 seconds; ticks only counts while logic exists.
        if (ticks % 40 == 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (MonsterRegistry.isDmTool(player.m_21205_())
                        && DndsheetsMod.canActAsDm(player)) sendOverlay(player);
            }
        }
    }

    /**
     * A non-player died: a defeated event reports it with its group, whether
     * that group is now gone, and the zones it leaves clear of monsters.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        DungeonLogic logic = LogicStore.get();
        // With neither triggers nor zones, there is nothing a defeated event could reach.
        if (logic.triggers.isEmpty() && logic.zones.isEmpty()) return;

        JsonObject params = new JsonObject();
        params.addProperty("entity", event.getEntity().m_20149_());
        String group = event.getEntity().getPersistentData().m_128461_(GROUP_TAG);
        // Only entities that carry a group name report one; spawns without a group leave it out.
        if (!group.isEmpty()) {
            params.addProperty("group", group);
            // The group is cleared when no living member is left within 256 blocks.
            boolean last = level.m_6443_(LivingEntity.class,
                    event.getEntity().m_20191_().m_82400_(256.0),
                    e -> e != event.getEntity() && e.m_6084_()
                            && group.equals(e.getPersistentData().m_128461_(GROUP_TAG))).isEmpty();
            params.addProperty("group_cleared", last);
        }
        JsonArray cleared = new JsonArray();
        WorldCtx ctx = new WorldCtx(level,
                event.getSource().m_7639_() instanceof ServerPlayer killer
                        ? killer : null);
        // Setting dying makes zoneClear skip the entity now dying, so its own zone can already
        // count as clear.
        ctx.dying = event.getEntity();
        for (DungeonLogic.Zone zone : LogicStore.zones(DoorGuard.dim(level))) {
            if (zone.box == null || !ZoneGuard.inside(zone, event.getEntity().m_20182_())) {
                continue;
            }
            if (ctx.zoneClear(zone.id)) cleared.add(zone.id);
        }
        params.add("zones_cleared", cleared);
        handle(ctx, DungeonLogic.piece("defeated", params));
    }

    /**
     * Item pickups, reported only when a trigger waits for one.
     */
    @SubscribeEvent
    public static void onPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The event is built only when an enabled trigger waits for it.
        if (!anyWhen("item_pickup")) return;
        WorldCtx ctx = new WorldCtx(player.m_284548_(), player);
        ctx.eventItem = event.getItem().m_32055_();
        handle(ctx, itemEvent("item_pickup", ctx.eventItem));
    }

    /**
     * Right-click with an item in the air.
     */
    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (Long.valueOf(player.m_284548_().m_46467_()).equals(BLOCK_USE.remove(player.m_20148_()))) return;
        useItem(player, event.getItemStack());
    }

    /**
     * Right-click with an item on a block.
     */
    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)
                || event.getItemStack().m_41619_()) return;
        BLOCK_USE.put(player.m_20148_(), player.m_284548_().m_46467_());
        useItem(player, event.getItemStack());
    }

    private static void useItem(ServerPlayer player, ItemStack stack) {
        // The wand is left out so DM clicks never fire item triggers.
        if (stack.m_41619_() || MonsterRegistry.isDmTool(stack)
                || !anyWhen("item_use")) return;
        WorldCtx ctx = new WorldCtx(player.m_284548_(), player);
        ctx.eventItem = stack;
        handle(ctx, itemEvent("item_use", stack));
    }

    /**
     * The event JSON for an item event.
     */
    private static JsonObject itemEvent(String type, ItemStack stack) {
        return LogicEngine.event(type, "item",
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
    }

    /**
     * Does any enabled trigger wait for this event type?
     */
    private static boolean anyWhen(String type) {
        for (DungeonLogic.Trigger t : LogicStore.get().triggers) {
            // Disabled triggers do not count.
            if (t.enabled && DungeonLogic.type(t.when).equals(type)) return true;
        }
        return false;
    }

    // ============================================================
    // Objectives
    // ============================================================

    /**
     * Announces a visible objective's state in every level with players, in
     * chat and on the action bar.
     */
    private static void announceObjective(
            MinecraftServer server, @Nullable DungeonLogic.Objective objective) {
        if (objective == null || !objective.visible) return;
        // Any state other than done or failed is announced as new.
        String key = switch (objective.state) {
            case "done" -> "chat.dndsheets.dungeon_logic.objective_done";
            case "failed" -> "chat.dndsheets.dungeon_logic.objective_failed";
            default -> "chat.dndsheets.dungeon_logic.objective_new";
        };
        Component text = Component.m_237110_(key, objective.title);
        for (ServerLevel level : server.m_129785_()) {
            // Levels without players are skipped.
            if (level.m_6907_().isEmpty()) continue;
            ChatFeedback.quest(level, null, text);
            for (ServerPlayer player : level.m_6907_()) {
                player.m_5661_(text.m_6881_().m_130940_(
                        ChatFormatting.GOLD), true);
            }
        }
    }

    /**
     * The visible objectives sorted by order, as
     * {@code {open, list:[{id,title,description,state}]}}.
     */
    static String objectivesPayload(boolean open) {
        JsonObject payload = new JsonObject();
        // open true asks the client to show the screen; false only updates the list.
        payload.addProperty("open", open);
        JsonArray list = new JsonArray();
        LogicStore.get().objectives.stream().filter(o -> o.visible)
                .sorted(Comparator.comparingInt(
                        (DungeonLogic.Objective o) -> o.order)).forEach(o ->
                {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", o.id);
                    row.addProperty("title", o.title);
                    // A missing description is sent as an empty string.
                    row.addProperty("description", o.description != null
                            ? o.description : "");
                    row.addProperty("state", o.state);
                    list.add(row);
                });
        payload.add("list", list);
        return payload.toString();
    }

    /**
     * Push the objective list to everyone online.
     */
    static void syncObjectives(MinecraftServer server) {
        String payload = objectivesPayload(false);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            DungeonLogicMessage.send(player,
                    DungeonLogicMessage.Action.OBJECTIVES, payload);
        }
    }

    /**
     * Open the objectives screen for one player.
     */
    public static void openObjectives(ServerPlayer player) {
        DungeonLogicMessage.send(player, DungeonLogicMessage.Action.OBJECTIVES,
                objectivesPayload(true));
    }

    /**
     * Catch a joiner up to the objective list without opening the screen.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Without objectives there is nothing to send.
        if (LogicStore.get().objectives.isEmpty()) return;
        DungeonLogicMessage.send(player, DungeonLogicMessage.Action.OBJECTIVES,
                objectivesPayload(false));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the per-DM editor state is dropped; retry waits and recorded mechanism power stay.
        EDITING_DOOR.remove(event.getEntity().m_20148_());
        FIRST_CORNER.remove(event.getEntity().m_20148_());
    }

    // ============================================================
    // The DM overlay
    // ============================================================

    /**
     * Push the overlay to every DM online.
     */
    static void overlayToDms(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (DndsheetsMod.canActAsDm(player)) sendOverlay(player);
        }
    }

    /**
     * Nearby zones, doors and mechanism links for the DM's overlay.
     */
    public static void sendOverlay(ServerPlayer dm) {
        sendOverlay(dm, false);
    }

    /**
     * As {@link #sendOverlay(ServerPlayer)}; {@code toggle} asks the client to
     * switch the overlay on or off.
     */
    public static void sendOverlay(ServerPlayer dm, boolean toggle) {
        String dim = DoorGuard.dim(dm.m_9236_());
        Vec3 me = dm.m_20182_();
        double r2 = 4096;   // 64 blocks for doors, twice that for zone centres

        JsonObject payload = new JsonObject();
        JsonArray zones = new JsonArray();
        JsonArray doors = new JsonArray();
        JsonArray links = new JsonArray();
        DungeonLogic logic = LogicStore.get();
        for (DungeonLogic.Zone zone : logic.zones) {
            if (!dim.equals(zone.dim) || zone.box == null) continue;
            if (center(zone).m_82557_(me) > r2 * 4) continue;
            JsonObject z = new JsonObject();
            JsonArray box = new JsonArray();
            for (int v : zone.box) box.add(v);
            z.add("box", box);
            z.addProperty("held", zone.held);
            zones.add(z);
        }
        for (DungeonLogic.Door door : logic.doors) {
            if (!dim.equals(door.dim) || door.blocks.isEmpty()) continue;
            int[] p = door.blocks.get(0).pos;
            if (me.m_82531_(p[0], p[1], p[2]) > r2) continue;
            JsonObject d = new JsonObject();
            JsonArray pos = new JsonArray();
            for (int v : p) pos.add(v);
            d.add("pos", pos);
            d.addProperty("open", door.open);
            doors.add(d);
            for (JsonObject c : door.unlock) {
                if (!DungeonLogic.type(c).equals("mechanism")) continue;
                // Each link pairs the mechanism's pos with the door's first block.
                JsonArray link = new JsonArray();
                link.add(DungeonLogic.params(c).get("pos"));
                link.add(pos);
                links.add(link);
            }
        }
        payload.add("zones", zones);
        payload.add("doors", doors);
        payload.add("links", links);
        if (toggle) payload.addProperty("toggle", true);
        DungeonLogicMessage.send(dm, DungeonLogicMessage.Action.OVERLAY, payload.toString());
    }

    // ============================================================
    // Messages from the screens (server side)
    // ============================================================

    /**
     * Dispatch for every {@link DungeonLogicMessage} a DM screen sends.
     */
    public static void onDmMessage(ServerPlayer dm, DungeonLogicMessage.Action action,
                                   String payload) {
        switch (action) {
            case SNAPSHOT -> {
                JsonObject extra = null;
                // `paste_box` offers the last pasted box as a new zone.
                if (payload.equals("paste_box")) {
                    extra = new JsonObject();
                    PasteHistory.Last last = PasteHistory.lastBox(dm);
                    // With no recorded paste, the snapshot opens without a box.
                    if (last != null) {
                        JsonArray box = new JsonArray();
                        for (int v : last.box()) box.add(v);
                        extra.add("box", box);
                        extra.addProperty("dim", last.dim());
                    }
                }
                // A blank request opens home.
                sendSnapshot(dm, payload.isBlank() ? "home" : payload, extra);
            }
            case EDIT ->
                    edit(dm, JsonParser.parseString(payload).getAsJsonObject());
            case STAMP ->
            {
                // Writes the door's key onto the held item without saving the door.
                try {
                    DungeonLogic.Door door = LogicJson.entityFromJson(
                            JsonParser.parseString(payload), DungeonLogic.Door.class);
                    // A door without unlock conditions stamps nothing.
                    if (door != null && door.unlock != null) stampKeys(dm, door);
                } catch (RuntimeException ignored) {
                    // a malformed door stamps nothing
                }
            }
            case VALIDATE, IMPORT ->
                    importText(dm, payload, action == DungeonLogicMessage.Action.IMPORT);
            case FIRE ->
            {
                finish(new WorldCtx(dm.m_284548_(), dm),
                        LogicEngine.fire(LogicStore.get(), payload.trim(),
                                new WorldCtx(dm.m_284548_(), dm)));
                // The confirmation is sent whatever outcome fire returned.
                confirm(dm, "fired", payload.trim());
            }
            case RESET ->
            {
                DungeonLogic.Trigger t = LogicStore.get().trigger(payload.trim());
                // An unknown trigger id does nothing and sends no reply.
                if (t != null) {
                    LogicEngine.reset(t);
                    LogicStore.markDirty();
                    confirm(dm, "reset", t.id);
                    sendSnapshot(dm, "none", null);
                }
            }
            case DOOR, ZONE, OBJECTIVE ->
            {
                JsonObject p = JsonParser.parseString(payload).getAsJsonObject();
                // The action name, lower-cased, is the piece kind: door, zone or objective.
                dmSet(dm, action.name().toLowerCase(Locale.ROOT),
                        p.get("id").getAsString(), p.get("to").getAsString());
            }
            case SLICE -> LogicTemplates.sendSlice(dm, payload);
            default -> { }
        }
    }

    /**
     * Sets a door, zone or objective to a state through the engine, carries
     * out the outcome, confirms and sends a fresh snapshot.
     */
    public static void dmSet(ServerPlayer dm, String kind, String id, String to) {
        JsonObject params = new JsonObject();
        params.addProperty(kind, id);
        params.addProperty("to", to);
        WorldCtx ctx = new WorldCtx(dm.m_284548_(), dm);
        finish(ctx, LogicEngine.apply(LogicStore.get(), DungeonLogic.piece(kind, params), ctx));
        // The confirm key joins kind and target state: kind door with to open gives
        // chat.dndsheets.dungeon_logic.done.door_open.
        confirm(dm, kind + "_" + to, id);
        sendSnapshot(dm, "none", null);
    }

    /**
     * A grey confirmation line to the DM.
     */
    static void confirm(ServerPlayer dm, String what, String arg) {
        dm.m_213846_(Component.m_237110_(
                "chat.dndsheets.dungeon_logic.done." + what, arg)
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Apply one put or delete to a copy of the logic, validate it whole and
     * swap it in; on errors nothing changes. Saving a door also stamps its
     * key onto the held item and makes it the door being edited.
     */
    static void edit(ServerPlayer dm, JsonObject edit) {
        String op = edit.get("op").getAsString();
        String kind = edit.get("kind").getAsString();
        // Edits go to a copy, so the live logic stays untouched until apply swaps in a valid
        // result.
        DungeonLogic next = LogicJson.copy(LogicStore.get());
        String id;
        switch (kind) {
            case "door" -> id = upsert(next.doors, op, edit, DungeonLogic.Door.class, d -> d.id);
            case "zone" -> id = upsert(next.zones, op, edit, DungeonLogic.Zone.class, z -> z.id);
            case "trigger" -> id = upsert(next.triggers, op, edit, DungeonLogic.Trigger.class, t -> t.id);
            case "objective" -> id = upsert(next.objectives, op, edit, DungeonLogic.Objective.class, o -> o.id);
            case "var" -> id = upsert(next.vars, op, edit, DungeonLogic.Var.class, v -> v.id);
            default -> {
                return;   // unknown kind
            }
        }
        if (!apply(dm, next)) {
            return;   // the errors were sent
        }
        if (kind.equals("door") && op.equals("put")) {
            // The door is read back from the store after the swap, so the stamp and the editing id
            // use the stored door.
            DungeonLogic.Door door = LogicStore.get().door(id);
            if (door != null) {
                stampKeys(dm, door);
                // the next clicked mechanism links to this door
                EDITING_DOOR.put(dm.m_20148_(), door.id);
            }
        }
        if (kind.equals("objective")) syncObjectives(dm.m_20194_());
        confirm(dm, op.equals("put") ? "saved" : "deleted", id);
        sendSnapshot(dm, "none", null);
    }

    /**
     * Replace-by-id (put) or delete-by-id. Returns the touched id.
     */
    private static <T> String upsert(List<T> list, String op, JsonObject edit,
                                     Class<T> type, Function<T, String> idOf) {
        if (op.equals("delete")) {
            String id = edit.get("id").getAsString();
            // Deleting an unknown id changes nothing but still returns that id for the
            // confirmation.
            list.removeIf(e -> idOf.apply(e).equals(id));
            return id;
        }
        T entity = LogicJson.entityFromJson(edit.get("entity"), type);
        String id = idOf.apply(entity);
        // A put replaces the first entry with the same id in place, keeping list order; a new id
        // is appended.
        for (int i = 0; i < list.size(); i++) {
            if (idOf.apply(list.get(i)).equals(id)) {
                list.set(i, entity);
                return id;
            }
        }
        list.add(entity);
        return id;
    }

    /**
     * Normalizes and validates; on errors they are sent back and nothing is
     * swapped. Otherwise the logic is swapped in and every door applied.
     */
    static boolean apply(ServerPlayer dm, DungeonLogic next) {
        // Normalizing comes before validation, so errors refer to the normalized logic.
        LogicJson.normalize(next);
        List<LogicJson.Error> errors = LogicJson.validate(next);
        if (!errors.isEmpty()) {
            sendErrors(dm, errors);
            return false;
        }
        // keep when each existing door was opened
        for (DungeonLogic.Door d : next.doors) {
            DungeonLogic.Door old = LogicStore.get().door(d.id);
            if (old != null) d.openedAt = old.openedAt;
        }
        LogicStore.set(next);
        MinecraftServer server = dm.m_20194_();
        // Every door is applied, not only the edited ones.
        for (DungeonLogic.Door d : next.doors) {
            ServerLevel at = DoorGuard.levelOf(server, d.dim);
            if (at != null) DoorGuard.apply(d, at);
        }
        overlayToDms(server);
        return true;
    }

    /**
     * Validation errors to the sending screen.
     */
    static void sendErrors(ServerPlayer dm, List<LogicJson.Error> errors) {
        JsonArray list = new JsonArray();
        for (LogicJson.Error e : errors) list.add(e.toJson());
        DungeonLogicMessage.send(dm, DungeonLogicMessage.Action.ERRORS, list.toString());
    }

    /**
     * Writes a door's key onto the main-hand item when an item condition
     * names that item and a {@link #KEY_TAG}. A key already on the item stays.
     */
    private static void stampKeys(ServerPlayer dm, DungeonLogic.Door door) {
        ItemStack hand = dm.m_21205_();
        for (JsonObject c : door.unlock) {
            if (!DungeonLogic.type(c).equals("item")) continue;
            JsonObject p = DungeonLogic.params(c);
            // Only conditions whose nbt holds a key are stamped, and only onto a main-hand stack
            // of the named item.
            if (!p.has("nbt") || !p.getAsJsonObject("nbt").has(KEY_TAG) || hand.m_41619_()) {
                continue;
            }
            if (!BuiltInRegistries.f_257033_.m_7981_(hand.m_41720_()).toString()
                    .equals(p.get("item").getAsString())) {
                continue;
            }
            CompoundTag tag = hand.m_41784_();
            // A key already on the item is kept, so stamping again never changes it.
            if (!tag.m_128441_(KEY_TAG)) {
                tag.m_128359_(KEY_TAG, p.getAsJsonObject("nbt").get(KEY_TAG).getAsString());
            }
        }
    }

    /**
     * Parses imported JSON, merges it by id into a copy of the current logic
     * and validates the whole. Errors go back to the sender; with
     * {@code apply} a valid result is swapped in.
     */
    static void importText(ServerPlayer dm, String text, boolean apply) {
        LogicJson.Result result = LogicJson.fromJson(text);
        DungeonLogic part = result.logic();
        // A part may name ids of the live logic, so its references are checked after the merge.
        if (part == null && result.errors().stream().allMatch(e -> e.code().startsWith("ref_"))) {
            part = LogicJson.entityFromJson(JsonParser.parseString(text), DungeonLogic.class);
            LogicJson.normalize(part);
        }
        if (part == null) {
            sendErrors(dm, result.errors());
            return;
        }
        DungeonLogic next = LogicJson.copy(LogicStore.get());
        mergeById(next, part);
        List<LogicJson.Error> errors = LogicJson.validate(next);
        // Without apply this is a dry run, and the error list goes back either way, empty when the
        // result is valid.
        if (!errors.isEmpty() || !apply) {
            sendErrors(dm, errors);
            return;
        }
        if (apply(dm, next)) {
            sendErrors(dm, List.of());   // an empty list means success
            syncObjectives(dm.m_20194_());
            // The count covers every entry in the import, including those that replaced existing
            // ones.
            confirm(dm, "imported", String.valueOf(part.doors.size()
                    + part.zones.size() + part.triggers.size()
                    + part.objectives.size() + part.vars.size()));
            sendSnapshot(dm, "none", null);
        }
    }

    /**
     * Union by id: each entry of the part replaces the entry with the same
     * id or is added; nothing else is touched.
     */
    static void mergeById(DungeonLogic into, DungeonLogic part) {
        replace(into.doors, part.doors, d -> d.id);
        replace(into.zones, part.zones, z -> z.id);
        replace(into.objectives, part.objectives, o -> o.id);
        replace(into.vars, part.vars, v -> v.id);
        replace(into.triggers, part.triggers, t -> t.id);
    }

    private static <T> void replace(List<T> into, List<T> part,
                                    Function<T, String> idOf) {
        for (T entity : part) {
            boolean done = false;
            // Only the first entry with a matching id is replaced. If the part repeats an id, the
            // later entry wins.
            for (int i = 0; i < into.size() && !done; i++) {
                if (idOf.apply(into.get(i)).equals(idOf.apply(entity))) {
                    into.set(i, entity);
                    done = true;
                }
            }
            if (!done) into.add(entity);
        }
    }

    /**
     * The whole logic as JSON, or the slice around one zone; null for an
     * unknown zone.
     */
    public static String exportText(@Nullable String zoneId) {
        DungeonLogic logic = LogicStore.get();
        if (zoneId == null) return LogicJson.toJson(logic);
        DungeonLogic.Zone zone = logic.zone(zoneId);
        return zone == null ? null
                : LogicJson.toJson(LogicJson.slice(logic, zone.dim, zone.box));
    }

}
