/*
 * Holds a single encounter in static fields that every method shares, so only one turn order runs
 * on the server at a time. start or startAt fills the order and freezes its mobs, beginTurn opens
 * each turn, next and previous move the current index, and finish restores the mobs and clears
 * everything. At the end of each server tick, onServerTick marks vanished or dead entries as
 * defeated and may end the encounter in victory. It then passes a defeated actor's turn, lets a
 * game-played mob act once MONSTER_DELAY ticks have passed, and resends the roster when it
 * changed. tryAct spends the action recorded in acted, which beginTurn gives back to each new
 * actor.
 */
package net.veldavia.dndsheets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import io.github.ixranex.dicebot.result.DiceResult;

import net.veldavia.dndsheets.network.TurnStateMessage;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The one running turn order (initiative): who acts, the round, who has used their action, who is
 * down, and the timed conditions of the encounter. Mobs in the order are frozen (no AI) and act on
 * their own turn; players and other creatures act until someone calls {@link #next}. The roster
 * goes to the players in the order as a {@link TurnStateMessage}.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class TurnManager {
    /** Ticks a creature played by the game waits before it acts, so its turn can be followed. */
    private static final int MONSTER_DELAY = 20;
    /** Root persistent-data flag of a mob frozen for the encounter. */
    static final String FROZEN = "dndsheets_turn_frozen";

    /** One place in the order; {@code isMonster} is the enemy side. {@code initiative} is null when not rolled. */
    public record TurnEntry(int entityId, String name, boolean isMonster, @Nullable Integer initiative) {
    }

    /**
     * Entries are never removed during an encounter, only marked defeated, so the indices into
     * this list stay stable. current is valid only while active is true.
     */
    private static final List<TurnEntry> order = new ArrayList<>();
    /**
     * True from a start with a non-empty list until finish runs. Most public methods return early
     * while it is false.
     */
    private static boolean active;
    private static int current;
    /**
     * Rounds count from 1. previous reads this value to refuse going back before round 1's first
     * turn.
     */
    private static int round;
    /**
     * Set in start and cleared in finish. onServerTick and tell use this field rather than a level
     * passed in by the caller.
     */
    @Nullable
    private static ServerLevel level;
    /** When the current turn began, in game time. */
    private static long turnStartedAt;
    /** Who has used the action of their turn. */
    private static final Set<Integer> acted = new HashSet<>();
    /**
     * Filled by markDefeated and by onServerTick when an entry's entity is missing or no longer
     * alive. next and previous skip these entries, and once every enemy entry is here the
     * encounter is won.
     */
    private static final Set<Integer> defeated = new HashSet<>();
    /** Frozen mobs and their NoAI before the encounter. */
    private static final Map<Integer, Boolean> frozen = new HashMap<>();
    /** Timed conditions: entity id to label to rounds left. */
    private static final Map<Integer, Map<String, Integer>> effects = new HashMap<>();
    /**
     * Filled by setForcedTarget and read by forcedTargetOf, keyed by entity id.
     */
    private static final Map<Integer, UUID> forcedTargets = new HashMap<>();
    /**
     * Set by hudRefresh only while active, and by onServerTick; sendHud clears it.
     */
    private static boolean hudPending;
    /** The roster last sent: a change from outside the rules (vanilla damage, a heal, the sheet) is sent too. */
    private static List<TurnStateMessage.RosterRow> sentRoster = List.of();

    private TurnManager() {
    }

    public static boolean isActive() {
        return active;
    }

    /** Starts combat with {@code entries} in the order given; round 1 begins with the first. */
    public static void start(ServerLevel lvl, List<TurnEntry> entries) {
        // A running encounter is first ended with no message (a null key), so its mobs get their
        // AI back before the new order is taken.
        if (active) finish(lvl, null);
        // An empty list starts nothing, but it has still ended any encounter that was running.
        if (entries.isEmpty()) return;
        level = lvl;
        order.addAll(entries);
        active = true;
        round = 1;
        current = 0;
        // freeze ignores players, other non-mobs and null, so only mobs are frozen.
        for (TurnEntry entry : entries) freeze(lvl.m_6815_(entry.entityId()));
        tell(Component.m_237115_("chat.dndsheets.turn.started").m_130940_(ChatFormatting.GOLD));
        // Lair actions get a copy of the order for round 1, just as next gives them one at every
        // later round.
        LairActionManager.onRoundStart(lvl, List.copyOf(order));
        beginTurn();
    }

    /** Starts combat around {@code centre}; see {@link #startAt(ServerLevel, Vec3, double, Entity)}. */
    public static int startAt(ServerLevel lvl, Vec3 centre, double radius) {
        return startAt(lvl, centre, radius, null);
    }

    /**
     * Starts combat with the players and the creatures of the rules within {@code radius} of
     * {@code centre} (and {@code instigator}, wherever it is), each rolling initiative, highest
     * first. Returns how many joined: 0, and nothing starts, when combat is already running or
     * nobody is there.
     */
    public static int startAt(ServerLevel lvl, Vec3 centre, double radius, @Nullable Entity instigator) {
        if (active) return 0;
        List<TurnEntry> entries = new ArrayList<>();
        for (Entity e : lvl.m_8583_()) {
            // The instigator joins however far away it is. Every other entity must lie within
            // radius of centre, and dead entities are skipped.
            if (!e.m_6084_() || (e != instigator && e.m_20182_().m_82554_(centre) > radius)) continue;
            if (e instanceof Player || isMonster(e)) {
                // The side comes from Disposition.isEnemy, not from isMonster, so a creature with
                // a stat block can join on the allies' side.
                entries.add(new TurnEntry(e.m_19879_(), nameOf(e), Disposition.isEnemy(e), initiative(e)));
            }
        }
        if (entries.isEmpty()) return 0;
        // Highest initiative goes first; for example, rolls of 12, 18 and 7 give the order 18, 12,
        // 7. List.sort is stable, so ties keep the level's entity order.
        entries.sort((a, b) -> Integer.compare(b.initiative(), a.initiative()));
        start(lvl, entries);
        return entries.size();
    }

    /** Ends the current turn and gives the next one not down; after the last, a new round begins. */
    public static void next(ServerLevel lvl) {
        if (!active) return;
        // Effects lose their round at the end of the actor's own turn, before the index moves on.
        tickEffects(order.get(current).entityId());
        // The search takes at most order.size() steps, so it always ends, even when every entry is
        // defeated.
        for (int tries = 0; tries < order.size(); tries++) {
            // Passing the last entry starts a new round. For example, with 3 entries and current
            // at 2, current becomes 0 and the round goes from 1 to 2, then summons and lair
            // actions run their round steps.
            if (++current >= order.size()) {
                current = 0;
                round++;
                SummonManager.endRound(lvl);
                LairActionManager.onRoundStart(lvl, List.copyOf(order));
            }
            if (!defeated.contains(order.get(current).entityId())) break;
        }
        beginTurn();
    }

    /**
     * Goes back to the turn before, across a round if need be, and gives its actor the action
     * back. False, with nothing changed, on round 1's first turn.
     */
    public static boolean previous(ServerLevel lvl) {
        if (!active) return false;
        // The search works on copies of current and round, so a failed step back leaves both
        // unchanged.
        int i = current;
        int r = round;
        do {
            if (--i < 0) {
                // There is nothing before round 1's first turn, so the method returns false at
                // that point.
                if (r == 1) return false;
                r--;
                i = order.size() - 1;
            }
        } while (defeated.contains(order.get(i).entityId()));
        current = i;
        round = r;
        // beginTurn takes this actor out of acted, which gives the action back.
        beginTurn();
        return true;
    }

    /** Stops the encounter without a victory. */
    public static void cancel(ServerLevel lvl) {
        finish(lvl, "chat.dndsheets.turn.cancelled");
    }

    /** Ends the encounter. */
    public static void end(ServerLevel lvl) {
        finish(lvl, "chat.dndsheets.turn.ended");
    }

    public static void markDefeated(int entityId) {
        // Outside combat nothing is recorded, and hudRefresh then leaves hudPending false.
        if (active) defeated.add(entityId);
        hudRefresh();
    }

    /** Ends the encounter when no enemy in the order is still standing. */
    public static void checkAllEnemiesDefeated(ServerLevel lvl) {
        if (!active) return;
        // Only enemy-side entries count, so an order with no enemies at all ends in victory
        // whenever this is called.
        for (TurnEntry entry : order) {
            if (entry.isMonster() && !defeated.contains(entry.entityId())) return;
        }
        finish(lvl, "chat.dndsheets.turn.victory");
    }

    /** Whether the entity is a creature of the rules that no player controls. */
    public static boolean isMonster(Entity entity) {
        // A player is never a monster, even if a stat block is found for it.
        return !(entity instanceof Player) && MonsterRegistry.statBlockOf(entity) != null;
    }

    public static boolean isInOrder(Entity entity) {
        return indexOf(entity.m_19879_()) >= 0;
    }

    /** Moves a creature in the order to the enemy side or off it. */
    public static void setEnemyFlag(ServerLevel lvl, Entity entity, boolean enemy) {
        int i = indexOf(entity.m_19879_());
        if (i < 0) return;
        TurnEntry e = order.get(i);
        // Records cannot be changed, so a new entry replaces the old one at the same index and
        // keeps its name, initiative and place in the order.
        order.set(i, new TurnEntry(e.entityId(), e.name(), enemy, e.initiative()));
        hudRefresh();
    }

    /** An enemy joins a running encounter at the end of the order. */
    public static void addLateMonster(ServerLevel lvl, Entity entity, String name) {
        if (!active || isInOrder(entity)) return;
        // A late enemy goes last with a null initiative, which the roster shows as 0. It first
        // acts when the index reaches the end of the order.
        order.add(new TurnEntry(entity.m_19879_(), name, true, null));
        freeze(entity);
        hudRefresh();
    }

    /** The name to show for a creature: a player's name, else its block's name, else its type's. */
    public static String nameOf(Entity entity) {
        // The name is chosen in this order: a player's own name, then the characterName on an
        // NPC's sheet, then the stat block's name, and last the entity type's name.
        if (entity instanceof Player) return entity.m_7755_().getString();
        // An NPC goes by the name on its character sheet.
        String character = Combatant.characterIdOf(entity);
        JsonObject sheet = character == null ? null : SheetLoader.getCharacterSheet(character);
        if (sheet != null && sheet.has("characterName")) return sheet.get("characterName").getAsString();
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(entity);
        return block != null ? block.name() : entity.m_6095_().m_20675_();
    }

    public static boolean isParticipant(ServerPlayer player) {
        return isInOrder(player);
    }

    public static boolean isCurrentActor(ServerPlayer player) {
        // Compares the current entry's id with the player's, and is always false outside combat.
        return active && order.get(current).entityId() == player.m_19879_();
    }

    /** Whether the player still has the action of this turn; always true outside combat. */
    public static boolean hasActionLeft(ServerPlayer player) {
        // && binds tighter than ||, so the check reads: not active, or both the current actor and
        // not yet acted.
        return !active || isCurrentActor(player) && !acted.contains(player.m_19879_());
    }

    /** Spends the player's action: true outside combat, or on their own turn with the action unused. */
    public static boolean tryAct(ServerPlayer player) {
        if (!active) return true;
        if (!hasActionLeft(player)) return false;
        // Once spent, the action only comes back when beginTurn starts this player's turn again.
        acted.add(player.m_19879_());
        return true;
    }

    public static void notifyCantAct(ServerPlayer player) {
        // The current actor is told the action is already used; anyone else is told it is not
        // their turn.
        player.m_5661_(Component.m_237115_(isCurrentActor(player) ? "chat.dndsheets.turn.action_used"
                : "chat.dndsheets.turn.not_your_turn").m_130940_(ChatFormatting.RED), true);
    }

    /** The DM's order: this creature goes for the one with {@code target}'s UUID. */
    public static void setForcedTarget(Entity entity, UUID target) {
        // A later call replaces the earlier target for the same entity.
        forcedTargets.put(entity.m_19879_(), target);
    }

    @Nullable
    public static Entity forcedTargetOf(ServerLevel lvl, Entity entity) {
        UUID target = forcedTargets.get(entity.m_19879_());
        // Null when no target was set; otherwise the result of the level's lookup for that UUID.
        return target == null ? null : lvl.m_8791_(target);
    }

    /**
     * Gives the creature the condition {@code effectId} for {@code rounds} of its own turns; timed
     * conditions end with the encounter. {@code source} says what caused it and is not kept.
     */
    public static void applyEffect(Entity entity, String effectId, String source, int rounds) {
        // Applying a label again overwrites its rounds rather than adding to them. For example, a
        // label with 3 rounds left that is applied with 2 now has 2.
        effects.computeIfAbsent(entity.m_19879_(), k -> new HashMap<>()).put(effectId, rounds);
        hudRefresh();
    }

    /** Whether the entity has the timed condition {@code label}. */
    static boolean hasEffect(Entity entity, String label) {
        // tickEffects removes labels that run out, so a label still present has at least one round
        // left.
        return effects.getOrDefault(entity.m_19879_(), Map.of()).containsKey(label);
    }

    /** Something a roster shows changed: the HUD is sent again at the end of the tick. */
    static void hudRefresh() {
        // Outside combat this clears the flag instead of setting it, so an idle HUD is never sent.
        hudPending = active;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick does its work only in the END phase, and only while an encounter is running
        // with its level set.
        if (event.phase != TickEvent.Phase.END || !active || level == null) return;
        ServerLevel lvl = level;
        // Whoever died or vanished is down; an enemy going down may end the encounter.
        boolean enemyDown = false;
        // The loop runs over a copy because the victory check can call finish, which clears order.
        for (TurnEntry entry : List.copyOf(order)) {
            Entity entity = lvl.m_6815_(entry.entityId());
            if (!defeated.contains(entry.entityId()) && (entity == null || !entity.m_6084_())) {
                defeated.add(entry.entityId());
                hudPending = true;
                // Only an enemy going down triggers the victory check.
                enemyDown |= entry.isMonster();
            }
        }
        if (enemyDown) checkAllEnemiesDefeated(lvl);
        // If the victory check ended the encounter, order is now empty and reading
        // order.get(current) would fail, so the tick stops here.
        if (!active) return;
        int actor = order.get(current).entityId();
        // A defeated actor's turn is passed at once.
        if (defeated.contains(actor)) {
            next(lvl);
        } else if (lvl.m_6815_(actor) instanceof Mob mob && lvl.m_46467_() - turnStartedAt >= MONSTER_DELAY
                && !MonsterActionManager.getControl(mob).equals("manual")) {
            // A mob acts only after MONSTER_DELAY ticks and only when its control is not "manual".
            // For example, a turn that began at game time 1000 acts at the first tick end at 1020
            // or later.
            MonsterActionManager.takeTurn(lvl, mob);
            // The turn moves on only if takeTurn neither ended the encounter nor moved the turn
            // itself, so no one is skipped.
            if (active && order.get(current).entityId() == actor) next(lvl);
        }
        // The roster is also compared with the last one sent, so changes made outside these rules,
        // such as vanilla damage, reach the clients without a hudRefresh.
        if (hudPending || !roster(lvl).equals(sentRoster)) sendHud(lvl);
    }

    // ---- inside --------------------------------------------------------------------------------

    /** An initiative roll: a player's from the sheet's initiative check, a creature's d20 plus its Dexterity modifier. */
    private static int initiative(Entity entity) {
        // A combatant with a sheet uses the first expression RollIndex finds in it, after the
        // sheet is validated. A creature with a stat block rolls d20 plus its Dexterity modifier,
        // for example "1d20 + 2" when the modifier is 2. Anything else rolls a plain 1d20 against
        // an empty sheet.
        Combatant c = Combatant.of(entity);
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(entity);
        JsonObject sheet = c != null && c.sheet() != null ? c.sheet() : new JsonObject();
        String expr = "1d20";
        if (c != null && c.sheet() != null) {
            SheetLoader.validateSheet(sheet);
            expr = new RollIndex(RollIndex.Category.CHECKS, 6, 0).findExpressionsInSheet(sheet).get(0);
        } else if (block != null) {
            expr = "1d20 + " + block.modifier("dex");
        }
        DiceResult roll = DiceManager.roll(sheet, expr);
        // A failed roll counts as initiative 0.
        return roll != null ? roll.getValue() : 0;
    }


    private static void beginTurn() {
        TurnEntry entry = order.get(current);
        // Only the new actor's action is reset; everyone else keeps their entry in acted until
        // their own turn begins.
        acted.remove(entry.entityId());
        // This is the start time that the MONSTER_DELAY check measures from.
        turnStartedAt = level.m_46467_();
        tell(Component.m_237110_("chat.dndsheets.turn.now", round, ContentNames.of(entry.name())));
        hudRefresh();
    }

    /** The actor's turn ended: its timed conditions lose a round. */
    private static void tickEffects(int entityId) {
        Map<String, Integer> mine = effects.get(entityId);
        if (mine == null) return;
        // Every label loses a round, and labels reaching 0 are dropped. A label applied with 1
        // round ends at the close of the entity's next turn.
        mine.replaceAll((label, left) -> left - 1);
        mine.values().removeIf(left -> left <= 0);
        // Empty inner maps are removed, so effects never holds an entity with no labels.
        if (mine.isEmpty()) effects.remove(entityId);
    }

    private static void freeze(@Nullable Entity entity) {
        // Mobs that are already frozen are skipped, so the saved NoAI value is the one from before
        // the first freeze, not the true that this method sets.
        if (!(entity instanceof Mob mob) || frozen.containsKey(mob.m_19879_())) return;
        frozen.put(mob.m_19879_(), mob.m_21525_());
        mob.m_21557_(true);
        // The FROZEN flag marks the mob, and finish removes it.
        mob.getPersistentData().m_128379_(FROZEN, true);
    }

    /** Ends the encounter: frozen mobs get their AI back, and no state of it is left. */
    private static void finish(ServerLevel lvl, @Nullable String key) {
        // The encounter's own level is preferred; lvl is only used when none is set.
        ServerLevel where = level != null ? level : lvl;
        // Each mob gets back its own saved NoAI value, so a mob that had no AI before the
        // encounter keeps none. Mobs no longer in the level are skipped.
        frozen.forEach((id, noAi) -> {
            if (where.m_6815_(id) instanceof Mob mob) {
                mob.m_21557_(noAi);
                mob.getPersistentData().m_128473_(FROZEN);
            }
        });
        // This is remembered because active is cleared below, while welcomes should open only when
        // an encounter actually ended.
        boolean ended = active;
        if (active) {
            if (key != null) tell(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD));
            // An empty roster tells clients that combat is over. This must run before order is
            // cleared, because participants reads the order.
            for (ServerPlayer player : participants(where)) send(player, new TurnStateMessage(List.of()));
        }
        order.clear();
        acted.clear();
        defeated.clear();
        frozen.clear();
        effects.clear();
        hudPending = false;
        active = false;
        current = 0;
        round = 0;
        level = null;
        // Welcomes held back during the encounter open now.
        if (ended) Onboarding.openPendingWelcomes(where.m_7654_());
    }

    /**
     * A linear search that returns the first matching index, or -1 when the id is absent.
     */
    private static int indexOf(int entityId) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).entityId() == entityId) return i;
        }
        return -1;
    }

    private static List<ServerPlayer> participants(ServerLevel lvl) {
        List<ServerPlayer> players = new ArrayList<>();
        for (TurnEntry entry : order) {
            // Only ServerPlayers in the order that are still present in the level receive
            // messages.
            if (lvl.m_6815_(entry.entityId()) instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }

    private static void tell(Component line) {
        // Uses the static level field, so this is only called while an encounter has its level
        // set.
        for (ServerPlayer player : participants(level)) player.m_213846_(line);
    }

    private static void send(ServerPlayer player, TurnStateMessage message) {
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    private static void sendHud(ServerLevel lvl) {
        // sentRoster is updated here, so the next tick compares against exactly what was just
        // sent.
        hudPending = false;
        sentRoster = roster(lvl);
        TurnStateMessage message = new TurnStateMessage(sentRoster);
        for (ServerPlayer player : participants(lvl)) send(player, message);
    }

    /** The rows of the order: HP from the rules where the creature is in them, else its vanilla health. */
    private static List<TurnStateMessage.RosterRow> roster(ServerLevel lvl) {
        List<TurnStateMessage.RosterRow> rows = new ArrayList<>();
        for (TurnEntry entry : order) {
            Entity entity = lvl.m_6815_(entry.entityId());
            Combatant c = entity == null ? null : Combatant.of(entity);
            // An entity that is gone, or that is neither a Combatant nor a LivingEntity, shows 0
            // of 0 HP.
            int hp = 0;
            int max = 0;
            if (c != null) {
                hp = c.currentHp();
                max = c.maxHp();
            } else if (entity instanceof LivingEntity living) {
                // Vanilla health is rounded up, so 7.2 shows as 8 and any health above 0 shows at
                // least 1. Max health is rounded to the nearest whole number.
                hp = (int) Math.ceil(living.m_21223_());
                max = Math.round(living.m_21233_());
            }
            List<String> conditions = new ArrayList<>();
            effects.getOrDefault(entry.entityId(), Map.of()).forEach((label, left) ->
                    conditions.add(label + " (" + left + " rounds)"));
            rows.add(new TurnStateMessage.RosterRow(entry.entityId(), entry.name(), hp, max,
                    defeated.contains(entry.entityId()), entry.initiative() == null ? 0 : entry.initiative(), conditions));
        }
        return rows;
    }

    // ---- for the game tests --------------------------------------------------------------------

    public static boolean hudRefreshPendingForTests() {
        return hudPending;
    }

    public static List<TurnStateMessage.RosterRow> rosterForTests(ServerLevel lvl) {
        return roster(lvl);
    }

    public static int currentEntityIdForTests() {
        // Returns -1 when no encounter is running.
        return active ? order.get(current).entityId() : -1;
    }

    public static int roundForTests() {
        return round;
    }

    public static boolean hasActedForTests(int entityId) {
        return acted.contains(entityId);
    }

    public static boolean hasResidualStateForTests() {
        // Checks the collections and flag that finish clears.
        return !order.isEmpty() || !acted.isEmpty() || !defeated.isEmpty() || !frozen.isEmpty()
                || !effects.isEmpty() || hudPending;
    }
}
