package net.veldavia.dndsheets.gametest;

import java.util.List;
import java.util.Map;

import net.veldavia.dndsheets.Combatant;
import net.veldavia.dndsheets.Config;
import net.veldavia.dndsheets.CreatureSize;
import net.veldavia.dndsheets.CreatureType;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.veldavia.dndsheets.init.DndsheetsModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Un monster es un Combatant como el player.
 */
@GameTestHolder("dndsheets")
@PrefixGameTestTemplate(false)
public class CombatantGameTests {

    /**
     * This id must exist in the default pack; goblin() asserts it before use.
     */
    private static final String GOBLIN = "dndsheets:goblin";

    private static MonsterRegistry.MonsterStatBlock goblin(GameTestHelper helper) {
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.get(GOBLIN);
        // Fails with a clear message here instead of a null block failing later inside
        // applyStatBlock.
        helper.m_246336_(block != null,
                GOBLIN + " is not in the registry: the default pack did not load");
        return block;
    }

    private static Zombie goblinizedZombie(GameTestHelper helper) {
        Zombie zombie = helper.m_177168_(EntityType.f_20501_, 4, 1, 4);
        MonsterRegistry.applyStatBlock(zombie, goblin(helper));
        return zombie;
    }

    /** Un mob sin stat block declarado queda fuera de las reglas 5e. */
    @GameTest(m_177046_ = "arena")
    public static void aMobWithoutABlockStaysOutsideTheRules(GameTestHelper helper) {
        Zombie zombie = helper.m_177168_(EntityType.f_20501_, 4, 1, 4);
        // No applyStatBlock call here, so the zombie carries no tag.
        helper.m_246336_(Combatant.of(zombie) == null,
                "a zombie nobody declared anything about has to stay outside the 5e rules");
        helper.m_177412_();
    }

    /** El tag viaja con el entity: AC y HP salen del bloque que nombra. */
    @GameTest(m_177046_ = "arena")
    public static void theBlockSurvivesOnTheEntity(GameTestHelper helper) {
        MonsterRegistry.MonsterStatBlock block = goblin(helper);
        Zombie zombie = goblinizedZombie(helper);
        Combatant combatant = Combatant.of(zombie);
        helper.m_246336_(combatant != null, "applyStatBlock did not bring the zombie inside the rules");
        // AC is compared unscaled while HP is scaled below: difficulty changes only HP.
        helper.m_246336_(combatant.armorClass() == block.ac(),
                "AC is not scaled by difficulty: expected " + block.ac()
                        + " but got " + combatant.armorClass());
        // El HP maximo escala con la dificultad.
        int expected = Config.scaleMonsterMaxHp(block.maxHp());
        helper.m_246336_(combatant.maxHp() == expected,
                "max HP has to be the block's, already scaled: expected "
                        + expected);
        helper.m_246336_(combatant.currentHp() == expected,
                "a newly declared monster cannot be born wounded");
        // La barra de vida de vanilla y los HP del combate son UNA sola cosa.
        helper.m_246336_((int) zombie.m_21223_() == expected,
                "vanilla health and 5e HP have drifted apart: the mob's health bar would lie");
        helper.m_177412_();
    }

    /**
     * El daño se escribe en el entity, no en una copia del Combatant.
     */
    @GameTest(m_177046_ = "arena")
    public static void damageIsWrittenToTheEntityNotTheObject(GameTestHelper helper) {
        Zombie zombie = goblinizedZombie(helper);
        int before = Combatant.of(zombie).currentHp();
        helper.m_246336_(before > 2, "the goblin has to survive this test's hit");
        // Each Combatant.of call builds a fresh view, so reading through a new one proves the
        // damage was stored on the entity.
        Combatant.of(zombie).takeDamage(2);
        // Un Combatant nuevo relee el HP del entity.
        int after = Combatant.of(zombie).currentHp();
        helper.m_246336_(after == before - 2,
                "the damage did not reach the entity's NBT: expected " + (before - 2)
                        + " but it stayed at " + after);
        helper.m_177412_();
    }

    /**
     * El tag guarda el ID del bloque: un ID que no resuelve en el registro
     * deja al mob FUERA de las reglas.
     */
    @GameTest(m_177046_ = "arena")
    public static void anUnregisteredBlockLeavesTheMobOutside(GameTestHelper helper) {
        // Built in code and never registered; only its id goes into the tag, so the lookup in
        // Combatant.of finds nothing.
        MonsterRegistry.MonsterStatBlock unregistered = new MonsterRegistry.MonsterStatBlock(
                "test:unregistered", "Unregistered", "minecraft:zombie",
                17, 42, Map.of("str", 18, "dex", 9, "con", 18, "int", 3, "wis", 11, "cha", 1),
                3, List.of(), List.of(), Map.of(), Map.of(),
                CreatureType.CONSTRUCT, 0, 0, 1,
                CreatureSize.LARGE, null, false, false, false);
        Zombie zombie = helper.m_177168_(EntityType.f_20501_, 4, 1, 4);
        MonsterRegistry.applyStatBlock(zombie, unregistered);
        helper.m_246336_(Combatant.of(zombie) == null,
                "a block that is not in the registry cannot resolve: the tag stores the id, not the stats");
        helper.m_177412_();
    }

    /**
     * Un dragon incluido spawnea como dndsheets:monster_model con su modelo
     * y su variante, y sigue siendo un monster de las reglas 5e.
     */
    @GameTest(m_177046_ = "arena")
    public static void aShippedDragonWearsItsOwnModel(GameTestHelper helper) {
        // Relativas a la estructura del test: su origen no es el origen del
        // mundo.
        BlockPos at = helper.m_177449_(new BlockPos(4, 1, 4));
        // spawnAt takes world coordinates; the + 0.5 centres the spawn on the block.
        Entity spawned = MonsterRegistry.spawnAt(helper.m_177100_(),
                at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                "dndsheets:red_dragon_wyrmling");
        helper.m_246336_(spawned instanceof MonsterModelEntity,
                "a shipped dragon did not spawn as dndsheets:monster_model (got "
                        + spawned + ")");
        MonsterModelEntity dragon = (MonsterModelEntity) spawned;
        helper.m_246336_("dragon".equals(dragon.getModel()) && "red".equals(dragon.getVariant()),
                "wrong archetype/variant: " + dragon.getModel() + "/" + dragon.getVariant());
        // Un wyrmling lleva el flag baby: se renderiza a media escala.
        helper.m_246336_(dragon.m_6162_(),
                "a wyrmling is the baby flag: it renders at half size");
        helper.m_246336_(Combatant.of(dragon) != null,
                "the model entity is still a monster of the 5e rules");
        // Modelo, variante y baby sobreviven al NBT.
        MonsterModelEntity reloaded = new MonsterModelEntity(
                DndsheetsModEntities.MONSTER_MODEL.get(),
                helper.m_177100_());
        reloaded.m_20258_(dragon.m_20240_(new CompoundTag()));
        helper.m_246336_("dragon".equals(reloaded.getModel())
                        && "red".equals(reloaded.getVariant())
                        && reloaded.m_6162_(),
                "model/variant/baby did not survive the NBT round trip: "
                        + reloaded.getModel() + "/" + reloaded.getVariant());
        dragon.m_146870_();
        helper.m_177412_();
    }
}
