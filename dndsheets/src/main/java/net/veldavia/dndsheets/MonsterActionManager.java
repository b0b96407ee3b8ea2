/*
 * Runs creature turns and actions. takeTurn reads the control mode from the entity's persistent
 * data and finds foes within 30 blocks. It feeds them to MonsterTactics, which chooses a target, a
 * move and an intent, and then carries out the move and an attack or spell. resolveAction and
 * resolveLairAction let the DM trigger a specific action directly. Attacks roll against the
 * target's armor class and spells against the target's saving throw; both report their outcome in
 * chat and apply damage through CombatManager.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import io.github.ixranex.dicebot.result.DiceResult;
import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * What creatures do on their turns: the game plays a creature under {@code auto} (or
 * {@code guard}) control with {@link MonsterTactics}, rolling its stat block's attacks against
 * the target's armor class; {@code wait} holds it, {@code flee} runs it off, and under
 * {@code manual} control the DM picks its actions. Its spells and lair actions force saving throws.
 */
public final class MonsterActionManager {
    private static final String CONTROL_KEY = "control";
    /** How far a creature looks for foes, in blocks. */
    private static final double SIGHT = 30.0;
    /** Melee reach, in blocks. */
    private static final double MELEE_REACH = 2.0;
    /** How far a creature moves on its turn, in blocks (30 feet). */
    private static final double MOVE = 6.0;

    private MonsterActionManager() {
    }

    /** The control mode: {@code auto} unless the DM set {@code manual}, {@code guard}, {@code wait} or {@code flee}. */
    public static String getControl(Entity entity) {
        // The mode lives under a "dndsheets" compound in the entity's persistent data; an empty
        // stored value reads as auto.
        String mode = entity.getPersistentData().m_128469_("dndsheets").m_128461_(CONTROL_KEY);
        return mode.isEmpty() ? "auto" : mode;
    }

    public static void setControl(Entity entity, String mode) {
        CompoundTag top = entity.getPersistentData();
        // The compound is written back under "dndsheets" after the mode is set, so the mode is
        // stored whether or not the compound existed before.
        CompoundTag tag = top.m_128469_("dndsheets");
        tag.m_128359_(CONTROL_KEY, mode);
        top.m_128365_("dndsheets", tag);
    }

    /**
     * The living creatures within {@code range} that {@code actor} fights: for an enemy, players
     * and the party's companions and allies; for a companion or ally, the enemies; for anyone else
     * (a peaceful creature), no one.
     */
    public static List<Entity> foesOf(ServerLevel level, Entity actor, double range) {
        boolean enemy = Disposition.isEnemy(actor);
        List<Entity> foes = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            // The actor itself is skipped, as are entities that fail the alive check and entities
            // farther away than range.
            if (e == actor || !e.m_6084_() || e.m_20270_(actor) > range) continue;
            // For an enemy actor, players and bound entities are foes. For any other actor,
            // enemies are foes only when the actor itself is bound; otherwise the list stays
            // empty.
            if (enemy ? e instanceof Player || Disposition.isBound(e) : Disposition.isBound(actor) && Disposition.isEnemy(e)) foes.add(e);
        }
        return foes;
    }

    /** The nearest living player within {@code reach} of {@code from}, or null. */
    @Nullable
    public static Player nearestLivingPlayer(ServerLevel level, Entity from, double reach) {
        Player best = null;
        for (Player p : level.m_6907_()) {
            // The strict comparison means that, on a tie, the player found first is kept.
            if (p.m_6084_() && p.m_20270_(from) <= reach && (best == null || p.m_20270_(from) < best.m_20270_(from))) best = p;
        }
        return best;
    }

    /** Plays the creature's turn as its control mode says; {@code manual} creatures wait for the DM. */
    static void takeTurn(ServerLevel level, Mob mob) {
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(mob);
        String control = getControl(mob);
        List<Entity> foes = foesOf(level, mob, SIGHT);
        // The turn does nothing when the creature has no stat block, no foe is within SIGHT, or
        // its mode is wait.
        if (block == null || foes.isEmpty() || control.equals("wait")) return;
        if (control.equals("flee")) {
            // A negative distance moves the creature away, so a fleeing creature steps 6 blocks
            // away from its nearest foe and does not attack.
            step(mob, nearest(mob, foes).m_20182_(), -MOVE);
            return;
        }
        List<MonsterTactics.Candidate> candidates = new ArrayList<>();
        for (Entity foe : foes) candidates.add(new MonsterTactics.Candidate(foe.m_19879_(), foe.m_20270_(mob), hpFraction(foe), false, false));
        // Only the first ranged attack and the first non-ranged attack on the stat block are
        // considered for the turn.
        MonsterRegistry.MonsterAttack ranged = block.attacks().stream().filter(MonsterRegistry.MonsterAttack::isRanged).findFirst().orElse(null);
        MonsterRegistry.MonsterAttack melee = block.attacks().stream().filter(a -> !a.isRanged()).findFirst().orElse(null);
        // The range is in feet; dividing by feet per block gives blocks, and the cast avoids
        // integer division. With 5 feet per block, a range of 80 gives 16 blocks. With no ranged
        // attack the reach is 0.
        double rangedReach = ranged == null ? 0 : ranged.range() / (double) Config.feetPerBlock();
        MonsterTactics.Style style = MonsterTactics.defaultStyle(melee == null && ranged != null,
                !block.spells().isEmpty(), !block.attacks().isEmpty());
        // A forced target, when present, is passed to decide by entity id; otherwise null is
        // passed.
        Entity forced = TurnManager.forcedTargetOf(level, mob);
        MonsterTactics.Plan plan = MonsterTactics.decide(new MonsterTactics.Profile(style, 10), hpFraction(mob),
                candidates, forced == null ? null : forced.m_19879_(), rangedReach, MELEE_REACH, true, mob.m_9236_().m_213780_());
        Entity target = level.m_6815_(plan.targetId());
        if (target == null) return;
        // The approach stops one block short of the target and covers at most 6 blocks. A target 4
        // blocks away gets a step of 3, and one 10 blocks away a step of 6.
        if (plan.move() == MonsterTactics.Move.APPROACH) step(mob, target.m_20182_(), Math.min(MOVE, mob.m_20270_(target) - 1.0));
        if (plan.move() == MonsterTactics.Move.RETREAT) step(mob, target.m_20182_(), -MOVE);
        if (plan.intent() != MonsterTactics.Intent.ATTACK) return;
        // Melee is used when the target is within 2 blocks; otherwise the ranged attack is used
        // when the target is within its reach. If neither fits, the creature falls back to its
        // first spell, if it has one.
        MonsterRegistry.MonsterAttack attack = melee != null && mob.m_20270_(target) <= MELEE_REACH ? melee
                : ranged != null && mob.m_20270_(target) <= rangedReach ? ranged : null;
        if (attack != null) {
            // Attacks repeat attacksPerTurn times, at least once, and stop as soon as the target
            // fails the alive check.
            for (int i = 0; i < Math.max(1, block.attacksPerTurn()) && target.m_6084_(); i++) attack(mob, block, attack, target);
        } else if (!block.spells().isEmpty()) {
            castSpell(mob, block, block.spells().get(0), target);
        }
    }

    /**
     * The DM has the creature {@code entityId} use its action {@code index}: its stat block's
     * attacks, then its own attacks, then its spells, in that order. The target is the focus
     * (a UUID) if given, else its nearest foe.
     */
    public static void resolveAction(ServerPlayer dm, int entityId, int index, String focusUuid) {
        ServerLevel level = dm.m_284548_();
        Entity actor = level.m_6815_(entityId);
        MonsterRegistry.MonsterStatBlock block = actor == null ? null : MonsterRegistry.statBlockOf(actor);
        // A negative index, an unknown entity or an entity without a stat block does nothing.
        if (block == null || index < 0) return;
        Entity target = null;
        try {
            // An empty focus string skips the lookup. A malformed UUID is caught and treated as no
            // focus, which falls back to the nearest foe.
            if (!focusUuid.isEmpty()) target = level.m_8791_(UUID.fromString(focusUuid));
        } catch (IllegalArgumentException e) {
            target = null;
        }
        List<Entity> foes = foesOf(level, actor, SIGHT);
        if (target == null && !foes.isEmpty()) target = nearest(actor, foes);
        if (target == null) {
            dm.m_213846_(Component.m_237115_("chat.dndsheets.monster.no_target").m_130940_(ChatFormatting.GRAY));
            return;
        }
        List<MonsterRegistry.MonsterAttack> attacks = new ArrayList<>(block.attacks());
        attacks.addAll(MonsterRegistry.customAttacksOf(actor));
        // Indexes run through the stat block's attacks, then the custom attacks, then the spells.
        // With 2 block attacks, 1 custom attack and 2 spells, indexes 0 to 2 are attacks, 3 and 4
        // are the two spells, and 5 or more do nothing.
        if (index < attacks.size()) {
            attack(actor, block, attacks.get(index), target);
        } else if (index - attacks.size() < block.spells().size()) {
            castSpell(actor, block, block.spells().get(index - attacks.size()), target);
        }
    }

    /** A lair action: {@code spell} strikes {@code target}. */
    public static void resolveLairAction(Entity monster, MonsterRegistry.MonsterStatBlock block,
                                         MonsterRegistry.MonsterSpell spell, Player target) {
        castSpell(monster, block, spell, target);
    }

    /**
     * One attack: d20 plus the ability modifier, proficiency and the attack's bonus against the
     * target's armor class; a natural 20 hits and doubles the damage dice, a natural 1 misses.
     */
    static void attack(Entity attacker, MonsterRegistry.MonsterStatBlock block, MonsterRegistry.MonsterAttack attack,
                       Entity target) {
        MonsterModelEntity.play(attacker, "attack");
        Combatant foe = Combatant.of(target);
        // A target with no Combatant is treated as having armor class 10.
        int ac = foe == null ? 10 : foe.armorClass();
        // For example, a modifier of +3, proficiency of +2 and an attack bonus of 0 give +5. A
        // natural 12 then totals 17, which hits armor class 15.
        int bonus = block.modifier(attack.attackAbility()) + block.proficiencyBonus() + attack.bonus();
        int natural = roll("1d20");
        ChatFeedback.broadcast(attacker, ChatFeedback.roll(ContentNames.plain(block.name()),
                ContentNames.plain(attack.name()), "d20 [" + natural + "] " + (bonus >= 0 ? "+ " : "- ") + Math.abs(bonus)
                        + " = " + (natural + bonus)));
        // A natural 20 always hits and a natural 1 always misses. Otherwise the total must reach
        // the armor class, so a tie hits.
        if (natural != 20 && (natural == 1 || natural + bonus < ac)) {
            ChatFeedback.broadcast(attacker, Component.m_237110_("chat.dndsheets.attack.miss",
                    ContentNames.of(block.name()), ContentNames.of(TurnManager.nameOf(target))).m_130940_(ChatFormatting.GRAY));
            return;
        }
        int modifier = block.modifier(attack.damageAbility());
        // On a natural 20 the damage dice are rolled twice and the modifier is added once. The
        // total is raised to at least 1 before it is dealt.
        int damage = roll(attack.damageDice()) + (natural == 20 ? roll(attack.damageDice()) : 0) + modifier;
        CombatManager.dealDamage(attacker, target, Math.max(1, damage), attack.damageType());
    }

    /** A spell or lair action: the target saves against its DC, and takes half the damage on a success. */
    static void castSpell(Entity caster, MonsterRegistry.MonsterStatBlock block, MonsterRegistry.MonsterSpell spell,
                          Entity target) {
        int save = saveRoll(target, spell.saveAbility());
        // Meeting the DC counts as a successful save.
        boolean saved = save >= spell.dc();
        ChatFeedback.broadcast(caster, Component.m_237110_(saved ? "chat.dndsheets.monster.spell_saved" : "chat.dndsheets.monster.spell_failed",
                ContentNames.of(block.name()), ContentNames.of(spell.name()), ContentNames.of(TurnManager.nameOf(target)), save, spell.dc()));
        int damage = roll(spell.damageDice());
        // Damage is rolled even on a successful save, which then halves it with integer division,
        // so 7 becomes 3.
        CombatManager.dealDamage(caster, target, saved ? damage / 2 : damage, spell.damageType());
    }

    /** A saving throw: a player's from the sheet's save roll, a creature's d20 plus its save bonus (else its modifier). */
    private static int saveRoll(Entity target, String ability) {
        Combatant c = Combatant.of(target);
        // A target with no Combatant saves with a plain d20.
        if (c == null) return roll("1d20");
        if (c.sheet() != null) {
            SheetLoader.validateSheet(c.sheet());
            // An ability outside str to cha gives index -1, which is clamped to 0, so it rolls the
            // first save in the list.
            int index = List.of("str", "dex", "con", "int", "wis", "cha").indexOf(ability.toLowerCase(Locale.ROOT));
            // Only the first expression the sheet yields for that save is rolled; a null result
            // counts as 0.
            DiceResult save = DiceManager.roll(c.sheet(), new RollIndex(RollIndex.Category.SAVES, Math.max(0, index), 0)
                    .findExpressionsInSheet(c.sheet()).get(0));
            return save == null ? 0 : save.getValue();
        }
        // A save bonus listed for the ability replaces its modifier. For example, with a +5 wis
        // save listed, d20 10 gives 15.
        return roll("1d20") + c.statBlock().savingThrows().getOrDefault(ability, c.statBlock().modifier(ability));
    }

    private static int roll(String dice) {
        // Rolled against an empty sheet, so only literal dice expressions resolve; a null result
        // counts as 0.
        DiceResult result = DiceManager.roll(new JsonObject(), dice);
        return result == null ? 0 : result.getValue();
    }

    private static double hpFraction(Entity entity) {
        Combatant c = Combatant.of(entity);
        // A Combatant with no maximum HP, and any entity that is not living, counts as at full
        // health (1.0).
        if (c != null) return c.maxHp() > 0 ? (double) c.currentHp() / c.maxHp() : 1.0;
        return entity instanceof LivingEntity l && l.m_21233_() > 0 ? l.m_21223_() / l.m_21233_() : 1.0;
    }

    /**
     * The list must not be empty. On a tie, the earlier entity in the list is kept.
     */
    private static Entity nearest(Entity from, List<Entity> among) {
        Entity best = among.get(0);
        for (Entity e : among) if (e.m_20270_(from) < best.m_20270_(from)) best = e;
        return best;
    }

    /** Moves {@code mob} {@code blocks} toward {@code to} (away from it when negative). */
    private static void step(Mob mob, Vec3 to, double blocks) {
        Vec3 from = mob.m_20182_();
        double distance = from.m_82554_(to);
        // Nearly coincident positions or a near-zero step do nothing, which also avoids dividing
        // by a tiny distance.
        if (distance < 1.0E-4 || Math.abs(blocks) < 1.0E-4) return;
        // t is the fraction of the way to travel. With a distance of 10 and a step of 6, t is 0.6;
        // a negative t moves away from the target. Only the first and third coordinates change,
        // and the middle one is kept.
        double t = blocks / distance;
        mob.m_6021_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t, from.f_82480_,
                from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
    }
}
