package net.veldavia.dndsheets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * How mobs feel about the party. A mob without a stored disposition is
 * hostile. Peaceful mobs turn hostile when a player hurts them; companions
 * follow their owner while they are not in the turn order, and allies are
 * owned by the party as a whole.
 *
 * <p>The state lives in the {@code dndsheets} {@link CompoundTag} of the
 * entity's persistent data.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class Disposition {
    static final String KEY = "disposition";

    /** Order for a companion: {@code follow} or {@code stay}. */
    static final String ORDER_KEY = "companionOrder";

    private static final String NO_AI_BEFORE = "noAiBefore";

    public static final String PARTY = "party";

    /**
     * Entity ids of loaded companions, so the follow tick needn't scan every entity. set() and
     * onJoin add ids, set() and onLeave remove them, and the set is not saved.
     */
    private static final Set<Integer> loadedCompanions = new HashSet<>();
    private static final double FOLLOW_DISTANCE = 4.0;
    private static final double TELEPORT_DISTANCE = 24.0;

    public enum Kind { HOSTILE, PEACEFUL, COMPANION, ALLY }

    static {
        // Attacks resolved by the combat manager can provoke peaceful mobs as well.
        CombatManager.ATTACK_LISTENERS.add(Disposition::provokedBy);
    }

    private Disposition() {}

    /**
     * Reads the stored name in any letter case; a missing tag, an empty name or an unknown name
     * all count as HOSTILE, so dropping the tag returns a mob to the default.
     */
    public static Kind of(Entity entity) {
        CompoundTag top = entity.getPersistentData();
        if (!top.m_128441_("dndsheets")) return Kind.HOSTILE;
        String name = top.m_128469_("dndsheets").m_128461_(KEY);
        if (name.isEmpty()) return Kind.HOSTILE;
        try {
            return Kind.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Kind.HOSTILE;
        }
    }

    /**
     * Hostile as far as the turn order is concerned: a monster with no
     * summon owner that isn't peaceful.
     */
    public static boolean isEnemy(Entity entity) {
        return TurnManager.isMonster(entity)
                && SummonManager.ownerOf(entity) == null
                && of(entity) != Kind.PEACEFUL;
    }

    /** Whether the entity is a companion or an ally. */
    static boolean isBound(Entity entity) {
        Kind kind = of(entity);
        return kind == Kind.COMPANION || kind == Kind.ALLY;
    }

    /** Set a mob's disposition; {@code ownerUuid} is the owner (companions). */
    public static void set(ServerLevel level, Entity entity, Kind kind, @Nullable String ownerUuid, @Nullable ServerPlayer by) {
        if (entity instanceof Player) return; // dnd works on mobs, not people
        // A companion needs an owner; refuse quietly without one.
        if (kind == Kind.COMPANION && (ownerUuid == null || ownerUuid.isEmpty())) return;
        // Taken before any change, so the turn order below is touched only when enemy status
        // really flips.
        boolean wasEnemy = isEnemy(entity);

        CompoundTag top = entity.getPersistentData();
        CompoundTag tag = top.m_128469_("dndsheets");
        tag.m_128359_(KEY, kind.name().toLowerCase(Locale.ROOT));
        switch (kind) {
            case COMPANION -> {
                tag.m_128359_("summonOwner", ownerUuid);
                tag.m_128359_(ORDER_KEY, "follow"); // companions start out following
                if (entity instanceof Mob mob) {
                    // Remember the original no-AI state once so it can be restored later.
                    if (!tag.m_128441_(NO_AI_BEFORE)) {
                        tag.m_128379_(NO_AI_BEFORE, mob.m_21525_());
                    }
                    // Outside combat the companion needs its AI to follow its owner.
                    if (!TurnManager.isActive()) {
                        mob.m_21557_(false);
                    }
                }
            }
            case ALLY -> {
                // The shared PARTY owner stands in for a player UUID; ownerOf() below maps it to
                // no player, and any owner keeps the mob out of isEnemy.
                tag.m_128359_("summonOwner", PARTY);
            }
            case HOSTILE, PEACEFUL -> {
                // Without an owner, isEnemy again depends on the kind alone.
                tag.m_128473_("summonOwner");
                tag.m_128473_(ORDER_KEY);
                // Restore the no-AI state saved when the mob became a companion.
                if (tag.m_128441_(NO_AI_BEFORE) && entity instanceof Mob mob) {
                    mob.m_21557_(tag.m_128471_(NO_AI_BEFORE));
                    // Cleared so a later switch to companion records the no-AI state afresh.
                    tag.m_128473_(NO_AI_BEFORE);
                }
            }
        }
        // Stored back so the tag is kept even when the entity had no dndsheets tag before.
        top.m_128365_("dndsheets", tag);
        // Anything but a hostile mob drops its current target.
        if (kind != Kind.HOSTILE && entity instanceof Mob mob) {
            mob.m_6710_(null);
        }
        if (kind == Kind.COMPANION) {
            loadedCompanions.add(entity.m_19879_());
        } else {
            loadedCompanions.remove(entity.m_19879_());
        }

        ChatFeedback.broadcast(entity, Component.m_237110_("chat.dndsheets.disposition.changed",
                ContentNames.of(TurnManager.nameOf(entity)),
                Component.m_237115_("gui.dndsheets.disposition." + kind.name().toLowerCase(Locale.ROOT)))
            .m_130940_(ChatFormatting.GOLD));

        // Keep a running turn order in step with the change of side.
        if (!TurnManager.isActive()) return;
        boolean nowEnemy = isEnemy(entity);
        // Only a flip matters: a mob in the order gets its flag changed, a new enemy outside it
        // joins late, and a former enemy outside it needs nothing.
        if (wasEnemy == nowEnemy) return;
        if (TurnManager.isInOrder(entity)) {
            TurnManager.setEnemyFlag(level, entity, nowEnemy);
        } else if (nowEnemy) {
            TurnManager.addLateMonster(level, entity, TurnManager.nameOf(entity));
        }
    }

    /**
     * Disposition after a check. A success turns a hostile mob peaceful
     * (when not taming) or a peaceful mob into a companion (when taming);
     * a failure by 5 or more makes the mob hostile.
     */
    static Kind next(Kind current, boolean success, int margin, boolean taming) {
        // A success never makes a mob hostile; it moves at most one step, and only in the
        // direction the check was for.
        if (success) {
            if (!taming && current == Kind.HOSTILE) return Kind.PEACEFUL;
            if (taming && current == Kind.PEACEFUL) return Kind.COMPANION;
            return current;
        }
        // Failing by 5 or more makes even a companion or ally hostile; smaller failures change
        // nothing.
        return margin >= 5 ? Kind.HOSTILE : current;
    }

    static int dispositionDc(boolean taming, double challengeRating) {
        // Taming a CR 3.5 mob gives 20 + 3 = 23, calming a CR 0.25 mob gives 15, and taming a CR
        // 12 mob is capped at 30.
        return Math.min(30, (taming ? 20 : 15) + (int) Math.floor(challengeRating));
    }

    // --- non-hostile mobs don't target players or owned mobs ---

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (of(event.getEntity()) == Kind.HOSTILE) return;
        Entity newTarget = event.getNewTarget();
        // Other mobs stay fair game. A null new target, meaning the target is being dropped, is
        // let through.
        if (newTarget instanceof Player || (newTarget != null && SummonManager.ownerOf(newTarget) != null)) {
            event.setCanceled(true);
        }
    }

    // --- provocation: a player hurting a peaceful mob makes it hostile ---

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        // Damage with no attacking entity never provokes.
        if (attacker == null) return;
        provokedBy(attacker, event.getEntity());
    }

    /**
     * Reached from hurt events and from attacks the combat manager resolves. Only a player
     * provokes, and only a PEACEFUL mob, so companions and allies stay as they are.
     */
    private static void provokedBy(Entity attacker, Entity entity) {
        if (!(attacker instanceof Player) || of(entity) != Kind.PEACEFUL) return;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        set(level, entity, Kind.HOSTILE, null, null);
        ChatFeedback.broadcast(entity, Component.m_237110_("chat.dndsheets.disposition.provoked",
                ContentNames.of(TurnManager.nameOf(entity)))
            .m_130940_(ChatFormatting.RED));
    }

    // --- companions: the owner hears of their death, and they follow between fights ---

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || of(entity) != Kind.COMPANION) return;
        MinecraftServer server = entity.m_20194_();
        if (server == null) return;
        ServerPlayer owner = ownerOf(server, entity);
        if (owner != null) {
            owner.m_213846_(Component.m_237110_("chat.dndsheets.disposition.companion_died",
                    ContentNames.of(TurnManager.nameOf(entity)))
                .m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Re-adds the id when a companion loads back in, since the set starts empty.
        if (!event.getLevel().m_5776_() && of(event.getEntity()) == Kind.COMPANION) {
            loadedCompanions.add(event.getEntity().m_19879_());
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Runs for every entity leaving the server's levels, companion or not; the client's
        // unloading leaves the set alone, as onJoin does.
        if (!event.getEntity().m_9236_().m_5776_()) loadedCompanions.remove(event.getEntity().m_19879_());
    }

    /** Companions outside the turn order follow their owner once a second. */
    @SubscribeEvent
    public static void onFollowTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || loadedCompanions.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Every 20 ticks, once a second.
        if (server == null || server.m_129921_() % 20 != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            // Walks a copy so joins or leaves during the loop can't disturb the iteration.
            for (int id : new HashSet<>(loadedCompanions)) {
                Entity entity = level.m_6815_(id);
                if (!(entity instanceof Mob mob) || !mob.m_6084_()) continue;
                if (TurnManager.isActive() && TurnManager.isInOrder(entity)) continue; // moves on its own turn
                if ("stay".equals(entity.getPersistentData().m_128469_("dndsheets").m_128461_(ORDER_KEY))) continue;
                ServerPlayer owner = ownerOf(server, entity);
                // A companion whose owner is in another level waits where it is.
                if (owner == null || owner.m_9236_() != level) continue;
                // Beyond 24 blocks it jumps to the owner, between 4 and 24 it paths toward them,
                // and within 4 it is left alone.
                if (owner.m_20270_(entity) > TELEPORT_DISTANCE) {
                    entity.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                } else if (owner.m_20270_(entity) > FOLLOW_DISTANCE) {
                    mob.m_21573_().m_5624_(owner, 1.0);
                }
            }
        }
    }

    /** Every live loaded companion in {@code level} owned by {@code ownerId}. */
    static List<Entity> companionsOf(ServerLevel level, String ownerId) {
        List<Entity> result = new ArrayList<>();
        for (int id : loadedCompanions) {
            Entity entity = level.m_6815_(id);
            if (entity != null && entity.m_6084_() && ownerId.equals(SummonManager.ownerOf(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    @Nullable
    private static ServerPlayer ownerOf(MinecraftServer server, Entity entity) {
        String owner = SummonManager.ownerOf(entity);
        // PARTY and strings that aren't UUIDs give null instead of throwing.
        if (owner == null || PARTY.equals(owner)) return null;
        try {
            return server.m_6846_().m_11259_(UUID.fromString(owner));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
