package net.veldavia.dndsheets.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.veldavia.dndsheets.Disposition;
import net.veldavia.dndsheets.MonsterActionManager;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.SummonManager;
import net.veldavia.dndsheets.TurnManager;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Criaturas no hostiles, compañeros y disposiciones: ninguna deja el
 * combate colgado y la disposición sobrevive al save/load.
 */
@GameTestHolder("dndsheets")
@PrefixGameTestTemplate(false)
public class CreatureGameTests {

    private static Zombie goblin(GameTestHelper helper, int x) {
        Zombie zombie = helper.m_177168_(EntityType.f_20501_, x, 1, 2);
        MonsterRegistry.applyStatBlock(zombie, MonsterRegistry.get("dndsheets:goblin"));
        return zombie;
    }

    /**
     * Labels are "t" plus the entity id, the same scheme as in the lifecycle tests.
     */
    private static TurnManager.TurnEntry entry(Entity entity, boolean enemy) {
        return new TurnManager.TurnEntry(entity.m_19879_(), "t" + entity.m_19879_(), enemy, null);
    }

    /** El turno de un monster nunca se queda colgado: pasa al siguiente. */
    @GameTest(m_177046_ = "arena", m_177043_ = "creature_stall", m_177042_ = 140)
    public static void monsterTurnNeverStalls(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Un player falso dentro de la arena.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "test"));
        // The position is relative to the test structure, converted the same way as spawn
        // positions.
        player.m_20219_(helper.m_177449_(new BlockPos(1, 1, 1)).m_252807_());
        // El goblin actua primero; despues le toca al armor stand.
        Zombie g = goblin(helper, 5);
        ArmorStand next = helper.m_177168_(EntityType.f_20529_, 1, 1, 2);
        // The goblin goes first; the test passes only once the turn reaches the stand, within the
        // 140-tick limit.
        TurnManager.start(level, List.of(entry(g, true), entry(next, false)));
        helper.m_177361_(() -> {
            helper.m_246336_(TurnManager.currentEntityIdForTests() == next.m_19879_(),
                    "the goblin still holds the turn");
            TurnManager.end(level);
        });
    }

    /** Un pacifico no bloquea el final del combate. */
    @GameTest(m_177046_ = "arena", m_177043_ = "creature_peaceful_end")
    public static void peacefulDoesNotBlockCombatEnd(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Zombie a = goblin(helper, 3);
        Zombie b = goblin(helper, 5);
        ArmorStand hero = helper.m_177168_(EntityType.f_20529_, 1, 1, 2);
        TurnManager.start(level, List.of(entry(hero, false), entry(a, true), entry(b, true)));
        // Set after start, so the enemy count is taken when the check runs, not when combat
        // begins.
        Disposition.set(level, a, Disposition.Kind.PEACEFUL, null, null);
        // El otro enemigo cae: a es pacifico, el combate termina.
        TurnManager.markDefeated(b.m_19879_());
        TurnManager.checkAllEnemiesDefeated(level);
        helper.m_277053_(TurnManager.isActive(), "a peaceful creature kept combat going");
        helper.m_177412_();
    }

    /** Volver a ser hostil lo devuelve a los enemigos. */
    @GameTest(m_177046_ = "arena", m_177043_ = "creature_hostile_again")
    public static void peacefulTurnsHostileAgainCountsAsEnemy(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Zombie a = goblin(helper, 3);
        Zombie b = goblin(helper, 5);
        ArmorStand hero = helper.m_177168_(EntityType.f_20529_, 1, 1, 2);
        TurnManager.start(level, List.of(entry(hero, false), entry(a, true), entry(b, true)));
        Disposition.set(level, a, Disposition.Kind.PEACEFUL, null, null);
        // The second call overrides the first; the last disposition set wins.
        Disposition.set(level, a, Disposition.Kind.HOSTILE, null, null);
        TurnManager.markDefeated(b.m_19879_());
        TurnManager.checkAllEnemiesDefeated(level);
        helper.m_246336_(TurnManager.isActive(), "combat ended with a hostile creature still standing");
        TurnManager.end(level);
        helper.m_177412_();
    }

    /** La disposicion sobrevive al save/load, y un companion no es un
     *  summon: el fin de round de los summons no lo despacha. */
    @GameTest(m_177046_ = "arena", m_177043_ = "creature_companion_save")
    public static void companionKeepsOwnerAfterSaveLoad(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        String owner = UUID.randomUUID().toString();
        Zombie wolf = goblin(helper, 3);
        Disposition.set(level, wolf, Disposition.Kind.COMPANION, owner, null);
        // El disco, simulado: el NBT guardado pasa a un mob nuevo.
        CompoundTag saved = wolf.m_20240_(new CompoundTag());
        Zombie copy = helper.m_177168_(EntityType.f_20501_, 5, 1, 2);
        copy.getPersistentData().m_128391_(saved.m_128469_("ForgeData"));
        helper.m_246336_(Disposition.of(copy) == Disposition.Kind.COMPANION, "the disposition was lost");
        helper.m_246336_(owner.equals(SummonManager.ownerOf(copy)), "the owner was lost");
        // set was given no order, so a companion gets "follow" by default.
        helper.m_246336_("follow".equals(copy.getPersistentData().m_128469_("dndsheets").m_128461_("companionOrder")),
                "the order was lost");
        // El fin de round de los summons no lo toca.
        SummonManager.endRound(level);
        helper.m_246336_(copy.m_6084_() && wolf.m_6084_(), "the summon round dismissed a companion");
        helper.m_177412_();
    }

    /** Un aliado no es enemigo y ve a los hostiles como foes. */
    @GameTest(m_177046_ = "arena", m_177043_ = "creature_ally")
    public static void allyIsNotEnemyAndActsAgainstEnemies(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Zombie guard = goblin(helper, 3);
        Zombie bandit = goblin(helper, 5);
        Disposition.set(level, guard, Disposition.Kind.ALLY, null, null);
        helper.m_277053_(Disposition.isEnemy(guard), "an ally counts as an enemy");
        // The bandit is two blocks from the guard, well inside the 30.0 range.
        helper.m_246336_(MonsterActionManager.foesOf(level, guard, 30.0).contains(bandit),
                "the ally doesn't see the bandit as a foe");
        helper.m_177412_();
    }
}
