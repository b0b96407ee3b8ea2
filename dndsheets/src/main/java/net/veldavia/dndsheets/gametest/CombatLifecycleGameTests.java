package net.veldavia.dndsheets.gametest;

import java.util.List;

import net.veldavia.dndsheets.Combatant;
import net.veldavia.dndsheets.Condition;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.TurnManager;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * El ciclo entero del combate: HP fresco a mitad de turno, final por
 * victoria, combatiente que desaparece, back.
 */
@GameTestHolder("dndsheets")
@PrefixGameTestTemplate(false)
public class CombatLifecycleGameTests {

    /**
     * Stands go in one row at z = 2, so each call site picks a distinct x to keep combatants from
     * overlapping.
     */
    private static ArmorStand stand(GameTestHelper helper, int x) {
        return helper.m_177168_(EntityType.f_20529_, x, 1, 2);
    }

    /**
     * Labels are "t" plus the entity id, e.g. "t57", so they stay unique per entity.
     */
    private static TurnManager.TurnEntry entry(Entity entity, boolean enemy) {
        return new TurnManager.TurnEntry(entity.m_19879_(), "t" + entity.m_19879_(), enemy, null);
    }

    /** Sin residuos entre tests. */
    private static void finish(GameTestHelper helper) {
        // Combat state outlives a single test, so it is ended before the test passes or the next
        // test would start inside this one's encounter.
        TurnManager.end(helper.m_177100_());
        helper.m_177412_();
    }

    /** El roster consultado a mitad de turno lleva el HP después del daño. */
    @GameTest(m_177046_ = "arena", m_177043_ = "turn_hp_refresh")
    public static void rosterCarriesHpAfterDamage(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ArmorStand a = stand(helper, 1);
        // Un goblin con stat block y otro mob SIN stat block: el camino
        // compat, que lee la vida vanilla del mob.
        Zombie goblin = helper.m_177168_(EntityType.f_20501_, 5, 1, 2);
        MonsterRegistry.applyStatBlock(goblin, MonsterRegistry.get("dndsheets:goblin"));
        Zombie loose = helper.m_177168_(EntityType.f_20501_, 7, 1, 2);
        TurnManager.start(level, List.of(entry(a, false), entry(goblin, true), entry(loose, true)));

        Combatant monster = Combatant.of(goblin);
        // Max is read before the hit, so the expected roster value is max - 2: a max of 7 should
        // show 5.
        int max = monster.maxHp();
        // A 2-point hit must not kill the goblin, or its roster row would measure a defeat rather
        // than a refresh.
        helper.m_246336_(max > 2, "the goblin has to survive this test's hit");
        helper.m_177306_(2L, () -> {
            // El daño a un Combatant y el daño vanilla a un mob ajeno: los
            // dos tienen que llegar al roster.
            monster.takeDamage(2);
            // Checked right after the damage: the resend is only queued here, not sent yet.
            helper.m_246336_(TurnManager.hudRefreshPendingForTests(),
                    "monster damage did not queue a HUD resend");
            // The compat mob is hurt through vanilla damage, and the check below only asks for
            // "below max", not an exact value.
            loose.m_6469_(loose.m_269291_().m_269264_(), 3.0f);
            // El reenvío del HUD va diferido.
            helper.m_177306_(2L, () -> {
                // Two ticks later the pending flag must be clear, which shows the deferred resend
                // actually ran.
                helper.m_277053_(TurnManager.hudRefreshPendingForTests(),
                        "the queued HUD resend never ran");
                // Rows for other combatants, such as the armor stand, are ignored.
                for (TurnStateMessage.RosterRow row
                        : TurnManager.rosterForTests(level)) {
                    if (row.entityId() == goblin.m_19879_()) {
                        helper.m_246336_(row.currentHp() == max - 2,
                                "roster HP for the goblin: expected " + (max - 2)
                                        + ", got " + row.currentHp() + "/" + row.maxHp());
                    } else if (row.entityId() == loose.m_19879_()) {
                        helper.m_246336_(row.currentHp() < row.maxHp(),
                                "roster HP for the compat mob stayed at the max: "
                                        + row.currentHp() + "/" + row.maxHp());
                    }
                }
                finish(helper);
            });
        });
    }

    /** Victoria: el combate termina y limpia todo su estado. */
    @GameTest(m_177046_ = "arena", m_177043_ = "turn_victory")
    public static void victoryEndsAndCleansUp(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Dos enemigos desechables y dos mobs del otro bando: uno con stat
        // block (blanco de la condición temporal) y otro sin él.
        ArmorStand a = stand(helper, 1);
        ArmorStand b = stand(helper, 3);
        Zombie goblin = helper.m_177168_(EntityType.f_20501_, 5, 1, 2);
        MonsterRegistry.applyStatBlock(goblin, MonsterRegistry.get("dndsheets:goblin"));
        Zombie loose = helper.m_177168_(EntityType.f_20501_, 7, 1, 2);
        // The AI flag is recorded before combat starts, so the check after victory compares
        // against this value rather than a fixed one.
        boolean looseNoAiBefore = loose.m_21525_();
        // Only the two stands are enemies; the goblin and the loose mob are on the other side, so
        // defeating the stands is a full victory.
        TurnManager.start(level, List.of(
                entry(a, true), entry(b, true), entry(goblin, false), entry(loose, false)));
        helper.m_246336_(TurnManager.isActive(), "combat did not start");

        // Una condición temporal no puede sobrevivir al encuentro.
        TurnManager.applyEffect(goblin, "paralyzed", "0", 5);
        helper.m_246336_(Combatant.of(goblin).hasCondition(
                        Condition.PARALYZED),
                "the timed effect did not apply its condition");
        helper.m_177306_(2L, () -> {
            // Caen los dos enemigos.
            TurnManager.markDefeated(a.m_19879_());
            TurnManager.markDefeated(b.m_19879_());
            // Marking enemies defeated does not end combat by itself; this explicit check is what
            // must end it.
            TurnManager.checkAllEnemiesDefeated(level);
            helper.m_277053_(TurnManager.isActive(), "combat kept going with every enemy defeated");
            helper.m_277053_(Combatant.of(goblin).hasCondition(
                            Condition.PARALYZED),
                    "a timed condition outlived the encounter");
            // Los mobs congelados recuperan su IA.
            helper.m_246336_(loose.m_21525_() == looseNoAiBefore,
                    "a frozen mob did not get its AI back");
            // The key must match the tag TurnManager writes; renaming either side breaks this
            // check.
            helper.m_277053_(loose.getPersistentData().m_128471_("dndsheets_turn_frozen"),
                    "a mob kept the frozen tag");
            helper.m_277053_(TurnManager.hasResidualStateForTests(),
                    "per-turn state survived the end of combat");
            helper.m_177412_();
        });
    }

    /** Un combatiente que desaparece no deja el turno atascado. */
    @GameTest(m_177046_ = "arena", m_177043_ = "turn_vanish", m_177042_ = 80)
    public static void vanishedActorIsSkipped(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ArmorStand a = stand(helper, 1);
        ArmorStand b = stand(helper, 3);
        ArmorStand c = stand(helper, 5);
        TurnManager.start(level, List.of(entry(a, false), entry(b, false), entry(c, false)));

        // Order: next on tick 1, assert and remove b on tick 2, then wait from tick 3 for the turn
        // to move on.
        helper.m_177306_(1L, () -> TurnManager.next(level));
        helper.m_177306_(2L, () -> {
            helper.m_246336_(TurnManager.currentEntityIdForTests() == b.m_19879_(),
                    "next did not reach the second combatant");
            // b is removed while it still holds the turn.
            b.m_146870_();
        });
        helper.m_177306_(3L, () -> helper.m_177361_(() -> {
            // b se fue: el turno tiene que haber seguido a c, no haberse
            // quedado esperando una decision que nunca iba a llegar.
            helper.m_246336_(TurnManager.currentEntityIdForTests() == c.m_19879_(),
                    "the vanished combatant's turn is still waiting");
            // Combat is ended only once c holds the turn, so the state does not leak into later
            // tests.
            TurnManager.end(level);
        }));
    }

    /** El back: vuelve al turno anterior con su round y su acción. */
    @GameTest(m_177046_ = "arena", m_177043_ = "turn_back")
    public static void backRestoresPreviousTurn(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ArmorStand a = stand(helper, 1);
        ArmorStand b = stand(helper, 3);
        ArmorStand c = stand(helper, 5);
        TurnManager.start(level, List.of(entry(a, false), entry(b, false), entry(c, false)));

        // Al principio no hay adonde volver: el turno queda quieto.
        helper.m_177306_(1L, () -> {
            // On the first turn of round 1, previous returns false and leaves both the turn and
            // the round unchanged.
            helper.m_277053_(TurnManager.previous(level), "there is no turn before round 1's first one");
            helper.m_246336_(TurnManager.currentEntityIdForTests() == a.m_19879_()
                    && TurnManager.roundForTests() == 1, "a refused back moved the turn");
        });
        // a -> b; y de regreso a a, con su action todavia intacta.
        helper.m_177306_(2L, () -> TurnManager.next(level));
        helper.m_177306_(3L, () -> {
            helper.m_246336_(TurnManager.previous(level), "back was refused after a next");
            helper.m_246336_(TurnManager.currentEntityIdForTests() == a.m_19879_(),
                    "back did not return the turn to the first combatant");
            // Going back must also clear a's acted flag.
            helper.m_277053_(TurnManager.hasActedForTests(a.m_19879_()),
                    "the recovered turn does not have its action back");
        });

        // Avanza los tres turnos del round y cruza la vuelta:
        // a -> b -> c -> a del round 2.
        helper.m_177306_(4L, () -> TurnManager.next(level));
        helper.m_177306_(5L, () -> TurnManager.next(level));
        helper.m_177306_(6L, () -> TurnManager.next(level));
        helper.m_177306_(7L, () -> {
            helper.m_246336_(TurnManager.roundForTests() == 2
                    && TurnManager.currentEntityIdForTests() == a.m_19879_(),
                    "three nexts did not start round 2");
            // Back across a round boundary lowers the round to 1 and lands on its last entry, c.
            helper.m_246336_(TurnManager.previous(level), "back was refused at the start of round 2");
            helper.m_246336_(TurnManager.roundForTests() == 1
                    && TurnManager.currentEntityIdForTests() == c.m_19879_(),
                    "back from round 2 did not land on round 1's last turn");
        });
        helper.m_177306_(8L, () -> finish(helper));
    }
}
