package net.veldavia.dndsheets;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * Monster-combat tactics — the pure decision model. No AI goals: callers
 * feed in the quantities that actually live in the world (distances,
 * remembered foes, HP fractions) and get back a {@link Plan} they drive
 * whatever AI they like from.
 */
public final class MonsterTactics {

    private MonsterTactics() {}

    /** The brain's combat style. */
    public enum Style { MELEE, RANGED, CASTER, PROTECTOR }

    public enum Move { APPROACH, HOLD, RETREAT }

    public enum Intent { ATTACK, DASH, FLEE, SURRENDER, PASS }

    private static final double TOO_CLOSE = 2.0; // inside this, a ranged monster backs off

    public record Profile(Style style, int morale) {
        public static final Profile DEFAULT = new Profile(Style.MELEE, 10);
        public Profile {
            // Morale is clamped to 0..20, so 25 becomes 20 and -3 becomes 0.
            morale = Math.max(0, Math.min(20, morale));
        }
    }

    /** One potential target as the brain sees it. */
    public record Candidate(int id, double distance, double hpFraction,
            boolean attackedMeLastRound, boolean isAlly) {}

    public record Plan(int targetId, Move move, Intent intent) {}

    /**
     * The pure decision. {@code candidates} holds everything in sight,
     * allies included (PROTECTOR reads them); {@code forcedTargetId} is a
     * caller-chosen target, used when it is among the enemies.
     * {@code canRetreat} false means "no way out" (boxed in).
     * {@code random} rolls the flee-vs-morale check.
     */
    public static Plan decide(Profile profile, double hpFraction,
            List<Candidate> candidates, @Nullable Integer forcedTargetId,
            double bestRangedReach, double meleeReach,
            boolean canRetreat, RandomSource random) {
        // Allies never become targets; PROTECTOR reads them from the full candidates list instead.
        List<Candidate> enemies = candidates.stream().filter(c -> !c.isAlly()).toList();
        if (enemies.isEmpty()) {
            return new Plan(-1, Move.HOLD, Intent.PASS); // stand down
        }

        // Low HP: flee or surrender.
        if (hpFraction < 0.25) {
            int roll = 1 + random.m_188503_(20);
            // Flees when the roll is below 10 + morale / 2 (integer division): morale 0 gives 10,
            // morale 10 gives 15, morale 20 gives 20.
            if (roll < 10 + profile.morale() / 2) {
                // Target -1 means none; boxed in, the brain holds and surrenders instead of
                // retreating and fleeing.
                return new Plan(-1, canRetreat ? Move.RETREAT : Move.HOLD,
                        canRetreat ? Intent.FLEE : Intent.SURRENDER);
            }
            // Held it together: falls through, swings as usual.
        }

        // Threat reach steers target choice toward foes already in reach; PROTECTOR and MELEE use
        // melee reach.
        double threatReach = profile.style() == Style.RANGED
                || profile.style() == Style.CASTER ? bestRangedReach : meleeReach;
        Candidate target = pickTarget(enemies, forcedTargetId, threatReach);
        // Enemies is non-empty here, so the MAX_VALUE fallback is never used.
        double nearestEnemy = enemies.stream()
                .mapToDouble(Candidate::distance).min().orElse(Double.MAX_VALUE);

        return switch (profile.style()) {
            case RANGED, CASTER -> {
                // Backs off whenever any enemy is within TOO_CLOSE, even one other than the
                // target, and still attacks.
                if (nearestEnemy <= TOO_CLOSE) {
                    yield new Plan(target.id(), Move.RETREAT, Intent.ATTACK);
                }
                yield target.distance() <= bestRangedReach
                        ? new Plan(target.id(), Move.HOLD, Intent.ATTACK)
                        : new Plan(target.id(), Move.APPROACH, Intent.ATTACK);
            }
            case PROTECTOR -> {
                // Most wounded ally; with no ally, fight like a melee brain.
                Candidate ward = candidates.stream().filter(Candidate::isAlly)
                        .min(Comparator.comparingDouble(Candidate::hpFraction))
                        .orElse(null);
                // A ward within TOO_CLOSE counts as guarded, and the brain then fights like MELEE.
                if (ward != null && ward.distance() > TOO_CLOSE) {
                    // Ward is out of reach: close in, striking a foe already in melee reach.
                    Candidate nearFoe = target.distance() <= meleeReach ? target : null;
                    // With no foe in melee reach, targetId is the ward's own id with intent PASS,
                    // so callers must not read it as an enemy.
                    yield new Plan(nearFoe != null ? nearFoe.id() : ward.id(),
                            Move.APPROACH, nearFoe != null ? Intent.ATTACK : Intent.PASS);
                }
                yield new Plan(target.id(),
                        target.distance() <= meleeReach ? Move.HOLD : Move.APPROACH,
                        Intent.ATTACK);
            }
            case MELEE -> new Plan(target.id(),
                    target.distance() <= meleeReach ? Move.HOLD : Move.APPROACH,
                    Intent.ATTACK);
        };
    }

    /**
     * Forced target if it's in the list; else the nearest who hit me last
     * round; else a foe already inside reach; else the nearest foe.
     */
    private static Candidate pickTarget(List<Candidate> enemies,
            @Nullable Integer forcedTargetId, double reach) {
        // A forced id that is absent or belongs to an ally is ignored.
        if (forcedTargetId != null) {
            for (Candidate c : enemies) {
                if (c.id() == forcedTargetId) return c;
            }
        }
        Comparator<Candidate> nearest = Comparator.comparingDouble(Candidate::distance);
        // orElseThrow cannot throw: decide only calls this with a non-empty enemy list.
        return enemies.stream().filter(Candidate::attackedMeLastRound)
                .min(nearest)
                .or(() -> enemies.stream().filter(c -> c.distance() <= reach).min(nearest))
                .orElseGet(() -> enemies.stream().min(nearest).orElseThrow());
    }

    /**
     * Default style from what the monster actually has — a ranged attack
     * makes it RANGED, knowing spells with nothing to swing with makes it
     * CASTER, anything else MELEE.
     */
    public static Style defaultStyle(boolean bestAttackIsRanged,
            boolean hasSpells, boolean hasAttacks) {
        // Ranged is checked first, so a monster with a ranged best attack and spells is RANGED,
        // not CASTER.
        if (bestAttackIsRanged) return Style.RANGED;
        if (hasSpells && !hasAttacks) return Style.CASTER;
        return Style.MELEE;
    }
}
