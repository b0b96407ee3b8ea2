/*
 * Runs a Host game where the host player has a sheet and an iron sword, and CombatManager's static
 * dice return 10, or the die's maximum when that is lower. Each test spawns a monster, resolves an
 * attack or a spell, and compares the next tick's chat lines and the targets' HP. The static dice
 * are reset after each test so later tests roll randomly again.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.source.JavaRandomSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import standin.Host;

/**
 * A character's attacks and spells against a creature, with dice that always roll 10 (a d8 rolls 8):
 * a miss below the armor class, resistance and immunity, and a spell's slot.
 */
class AttackAndSpellTest {
    @TempDir
    Path gameDir;
    Host host;
    JsonObject sheet;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
        // Math.min(max, 10) makes a d20 roll 10, a d8 roll 8 and a d6 roll 6.
        CombatManager.dice = (n, min, max) -> IntStream.generate(() -> Math.min(max, 10)).limit(n);
        sheet = SheetLoader.blankSheet("Aria");
        // Strength 16 shows as +5 on the sword roll in the later tests; the miss test lowers it to
        // 14, which shows as +4.
        sheet.addProperty("strength", "16");
        SheetLoader.saveServer(sheet, host.player.m_20149_());
        host.run("/give @s minecraft:iron_sword");
    }

    @AfterEach
    void dice() {
        CombatManager.dice = new JavaRandomSource();
    }

    /** The chat lines of the next tick. */
    private List<String> chat() {
        // Advances one tick and keeps only the chat lines.
        return host.run("wait 1").stream().filter(line -> line.startsWith("[chat]")).toList();
    }

    private LivingEntity spawn(String id) {
        return (LivingEntity) MonsterRegistry.spawnAt(host.server.m_129783_(), 2, 0, 0, id);
    }

    @Test
    void aSwordMissesBelowTheArmorClass() {
        // With strength 14 the roll is 10 + 4 = 14, below the goblin's armor class of 15 shown in
        // its spawn line, so the goblin keeps all 7 HP.
        sheet.addProperty("strength", "14");
        Entity goblin = spawn("dndsheets:goblin");
        CombatManager.resolveWeaponAttack(host.player, goblin, 0);
        assertEquals(List.of("[chat] Aria rolls Longsword: d20 [10] +4 = 14", "[chat] Aria misses Goblin."), chat());
        assertEquals(7, Combatant.of(goblin).currentHp());
    }

    @Test
    void damageIsHalvedByResistanceAndCancelledByImmunity() {
        LivingEntity shadow = spawn("dndsheets:shadow");
        // The sword's 15 hits the shadow, and its damage, printed as 5 after resistance, leaves it
        // at 11 HP.
        CombatManager.resolveWeaponAttack(host.player, shadow, 0);
        // Charisma 20 gives Fire Bolt +7, so it hits with 17, but immunity turns its damage into 0
        // and the wyrmling stays at 75.
        sheet.addProperty("charisma", "20");
        LivingEntity dragon = spawn("dndsheets:red_dragon_wyrmling");
        SpellCastManager.handleCastRequest(host.player, "fire_bolt", 0, dragon);
        assertEquals(List.of("[chat] Aria rolls Longsword: d20 [10] +5 = 15",
                "[chat] Shadow resists: 5 slashing damage.",
                "[chat] Aria casts Fire Bolt at Red Dragon Wyrmling.",
                "[chat] Aria rolls Fire Bolt: d20 [10] +7 = 17",
                "[chat] Red Dragon Wyrmling is immune: 0 fire damage."), chat());
        assertEquals(List.of(11, 75), List.of(Combatant.of(shadow).currentHp(), Combatant.of(dragon).currentHp()));
    }

    @Test
    void aSpellSpendsItsSlotAndIsRefusedWithoutOne() {
        // Gives level 1 one slot, so the first cast uses it and starts the casting timer, and the
        // second is refused with used still at 1.
        sheet.getAsJsonArray("spellSlots").get(0).getAsJsonObject().addProperty("total", 1);
        Entity goblin = spawn("dndsheets:goblin");
        SpellCastManager.handleCastRequest(host.player, "guiding_bolt", 0, goblin);
        assertEquals(1, sheet.getAsJsonArray("spellSlots").get(0).getAsJsonObject().get("used").getAsInt());
        assertEquals(SpellCastManager.CAST_TICKS, sheet.get("castingTicks").getAsInt());
        // Drains the first cast's chat so the next check sees only the refusal.
        chat();
        SpellCastManager.handleCastRequest(host.player, "guiding_bolt", 0, goblin);
        assertEquals(List.of("[chat] No level 1 spell slot left for Guiding Bolt."), chat());
        assertEquals(1, sheet.getAsJsonArray("spellSlots").get(0).getAsJsonObject().get("used").getAsInt());
    }
}
