package net.veldavia.dndsheets.dungeon.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Zones, in both their kinds:
 *
 * - Held zone: a barrier. Non-exempt players crossing its boundary are
 *   bounced back to their last valid position on the server tick, and
 *   pearl, chorus fruit and command teleports across it are cancelled.
 *
 * - Live zone: fires zone_enter / zone_exit / zone_emptied /
 *   zone_all_inside on boundary crossings.
 *
 * Exempt players are not bounced but still fire zone events if they count.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class ZoneGuard {

    private ZoneGuard() {}

    /** Last position that crossed no held zone boundary. */
    private static final Map<UUID, Vec3> LAST_VALID = new HashMap<>();
    /** Zone ids each player was inside at the last evaluated tick. */
    private static final Map<UUID, Set<String>> INSIDE = new HashMap<>();
    /** Anti-spam for the "the way is held" notice. */
    private static final Map<UUID, Long> LAST_NOTICE = new HashMap<>();
    /**
     * At most one held-zone notice per player every 2 seconds.
     */
    private static final long NOTICE_MS = 2000;
    /**
     * A player farther than this many blocks outside every zone box is dropped from tracking.
     */
    private static final double NEAR = 32;

    /** Creative, spectator, or a DM holding a DM tool: never bounced by held zones. */
    public static boolean exempt(Player p) {
        // A DM holding a DM tool is exempt from bouncing but still counts for zone events.
        return p.m_7500_() || p.m_5833_()
                || (DndsheetsMod.canActAsDm(p) && MonsterRegistry.isDmTool(p.m_21205_()));
    }

    /**
     * Creative/spectator players are invisible to every zone: they never
     * count as inside, so they cannot satisfy all_inside or keep a zone
     * from being emptied.
     */
    public static boolean counts(Player p) {
        return !p.m_7500_() && !p.m_5833_();
    }

    /** Point-in-zone, integer block containment. */
    public static boolean inside(DungeonLogic.Zone z, Vec3 pos) {
        // box is min x,y,z then max x,y,z, inclusive block coordinates. The +1 covers the whole
        // max block: with x range 0..4, x=4.9 is inside and x=5.0 is not.
        int[] b = z.box;
        if (b == null) return false;
        return pos.f_82479_ >= b[0] && pos.f_82479_ < b[3] + 1
                && pos.f_82480_ >= b[1] && pos.f_82480_ < b[4] + 1
                && pos.f_82481_ >= b[2] && pos.f_82481_ < b[5] + 1;
    }

    private static boolean near(DungeonLogic.Zone z, Vec3 pos) {
        int[] b = z.box;
        if (b == null) return false;
        return pos.f_82479_ >= b[0] - NEAR && pos.f_82479_ <= b[3] + 1 + NEAR
                && pos.f_82480_ >= b[1] - NEAR && pos.f_82480_ <= b[4] + 1 + NEAR
                && pos.f_82481_ >= b[2] - NEAR && pos.f_82481_ <= b[5] + 1 + NEAR;
    }

    /** How many counted players are inside. Creative/spectator excluded. */
    public static int countInside(ServerLevel level, DungeonLogic.Zone z) {
        int n = 0;
        for (ServerPlayer p : level.m_6907_()) {
            if (counts(p) && inside(z, p.m_20182_())) n++;
        }
        return n;
    }

    /**
     * Everyone counted is inside. False when no counted player is in the
     * level.
     */
    public static boolean allInside(ServerLevel level, DungeonLogic.Zone z) {
        int counted = 0;
        for (ServerPlayer p : level.m_6907_()) {
            if (!counts(p)) continue;
            counted++;
            if (!inside(z, p.m_20182_())) return false;
        }
        return counted > 0;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so this is once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || LogicStore.get().zones.isEmpty()) return;
        for (ServerLevel level : server.m_129785_()) {
            List<DungeonLogic.Zone> zones = LogicStore.zones(DoorGuard.dim(level));
            if (zones.isEmpty()) continue;
            // Iterates a snapshot, so changes to the level's player list during event handling do
            // not disturb the loop.
            for (ServerPlayer p : List.copyOf(level.m_6907_())) {
                tick(level, p, zones);
            }
        }
    }

    private static void tick(ServerLevel level, ServerPlayer p, List<DungeonLogic.Zone> zones) {
        Vec3 pos = p.m_20182_();
        boolean relevant = zones.stream().anyMatch(z -> near(z, pos));
        UUID id = p.m_20148_();
        // Leaving range clears all state, once the zones the player was inside have seen them leave
        // (below). On return the player is adopted again without events, so arriving from beyond
        // NEAR fires no zone_enter.
        if (!relevant && INSIDE.getOrDefault(id, Set.of()).isEmpty()) {
            INSIDE.remove(id);
            LAST_VALID.remove(id);
            return;
        }

        Set<String> now = new HashSet<>();
        for (DungeonLogic.Zone z : zones) if (inside(z, pos)) now.add(z.id);
        Set<String> before = INSIDE.get(id);
        if (before == null) {
            // First evaluation after coming near a zone: adopt, fire nothing.
            INSIDE.put(id, now);
            LAST_VALID.put(id, pos);
            return;
        }

        // A bounce returns before INSIDE is updated, so the next tick still compares against the
        // pre-crossing set. A player who is already out of range crossed nothing that could hold.
        if (relevant && !exempt(p)) {
            for (DungeonLogic.Zone z : zones) {
                if (!z.held) continue;
                boolean wasIn = before.contains(z.id);
                boolean isIn = now.contains(z.id);
                if (wasIn == isIn) continue;
                bounce(p, z);
                return;  // stay put; no events for a trespass that did not happen
            }
        }
        // Also updated for exempt players, so losing exemption bounces them back to where they
        // stand now.
        LAST_VALID.put(id, pos);

        if (now.equals(before)) return;  // only crossings change anything
        INSIDE.put(id, now);

        // Edge-driven live zone events, per crossing. Creative/spectator
        // players fire none of these.
        if (!counts(p)) return;
        for (DungeonLogic.Zone z : zones) {
            boolean wasIn = before.contains(z.id);
            boolean isIn = now.contains(z.id);
            if (wasIn == isIn) continue;
            LogicWorld.handle(level, p, LogicEngine.event(isIn ? "zone_enter" : "zone_exit", "zone", z.id));
            // The mover is already outside here, so the count covers only the other players.
            if (!isIn && countInside(level, z) == 0) {
                LogicWorld.handle(level, p, LogicEngine.event("zone_emptied", "zone", z.id));
            }
            if (isIn && allInside(level, z)) {
                LogicWorld.handle(level, p, LogicEngine.event("zone_all_inside", "zone", z.id));
            }
        }
    }

    /**
     * Hard stop: dismount, move the player and any vehicle back to the last
     * valid position and clear their motion.
     */
    private static void bounce(ServerPlayer p, DungeonLogic.Zone z) {
        // With no recorded position, the player is held where they stand.
        Vec3 back = LAST_VALID.getOrDefault(p.m_20148_(), p.m_20182_());
        Entity ride = p.m_20202_();
        if (ride != null) {
            // The player is dismounted before the vehicle is moved, and then both are moved
            // separately.
            p.m_8127_();
            ride.m_6021_(back.f_82479_, back.f_82480_, back.f_82481_);
            ride.m_20256_(Vec3.f_82478_);
        }
        p.f_8906_.m_9774_(back.f_82479_, back.f_82480_, back.f_82481_, p.m_146908_(), p.m_146909_());
        p.m_20256_(Vec3.f_82478_);
        notice(p, z);
    }

    private static void notice(ServerPlayer p, DungeonLogic.Zone z) {
        long now = System.currentTimeMillis();
        Long last = LAST_NOTICE.get(p.m_20148_());
        if (last != null && now - last < NOTICE_MS) return;
        LAST_NOTICE.put(p.m_20148_(), now);
        Component msg = z.message != null && !z.message.isBlank()
                ? Component.m_237113_(z.message)
                : Component.m_237110_("chat.dndsheets.dungeon_logic.zone_held",
                        (Object) (z.name != null ? z.name : z.id));
        // Players who can act as DM get an extra line added to the notice.
        if (DndsheetsMod.canActAsDm(p)) {
            msg = msg.m_6881_().m_130946_(" ")
                    .m_7220_(Component.m_237115_("chat.dndsheets.dungeon_logic.zone_held_dm"));
        }
        p.m_5661_(msg.m_6881_().m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Teleports do not ride the tick's position check: ender pearl, chorus
     * fruit, teleport and spreadplayers teleports that cross a held zone's
     * boundary are cancelled.
     */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || exempt(p)) return;
        // Only these four causes are checked, and any other teleport passes.
        if (!(event instanceof EntityTeleportEvent.EnderPearl)
                && !(event instanceof EntityTeleportEvent.ChorusFruit)
                && !(event instanceof EntityTeleportEvent.TeleportCommand)
                && !(event instanceof EntityTeleportEvent.SpreadPlayersCommand)) return;
        Vec3 to = new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        for (DungeonLogic.Zone z : LogicStore.zones(DoorGuard.dim(p.m_9236_()))) {
            if (!z.held) continue;
            // The current position is compared with the target, and the first held zone whose
            // boundary lies between them cancels the teleport.
            if (inside(z, p.m_20182_()) != inside(z, to)) {
                event.setCanceled(true);
                notice(p, z);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears all three maps so entries do not pile up across logins.
        UUID id = event.getEntity().m_20148_();
        INSIDE.remove(id);
        LAST_VALID.remove(id);
        LAST_NOTICE.remove(id);
    }
}
