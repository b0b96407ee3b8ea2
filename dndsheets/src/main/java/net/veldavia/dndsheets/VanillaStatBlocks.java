/*
 * Builds a generic tabletop stat block from a living entity's game attributes. forEntity reads the
 * entity's health, armor, attack damage, box size and type, and picks a creature type. It then
 * passes these to fromStats, which turns them into ability scores, armor class, proficiency, one
 * slam attack and a size through the threshold helpers. The helpers hold no state, so equal inputs
 * always give the same generated id and block.
 */
package net.veldavia.dndsheets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;

final class VanillaStatBlocks {
    private VanillaStatBlocks() {
    }

    /**
     * Upper bounds are inclusive, so 2.0 gives 1d4 and 3.0 gives 1d6. Zero or negative damage also
     * falls to 1d4, and anything above 15 gives 4d8.
     */
    static String damageDice(double attackDamage) {
        if (attackDamage <= 2.0D) {
            return "1d4";
        }
        if (attackDamage <= 4.0D) {
            return "1d6";
        }
        if (attackDamage <= 7.0D) {
            return "1d8";
        }
        if (attackDamage <= 10.0D) {
            return "2d6";
        }
        if (attackDamage <= 15.0D) {
            return "2d8";
        }
        return "4d8";
    }

    /**
     * Bounds here are exclusive, unlike damageDice, so 3.0 damage gives bonus 1 while still
     * rolling 1d6. The bonus skips 4 and jumps from 3 to 5 at 15.
     */
    static int strengthBonus(double attackDamage) {
        if (attackDamage < 3.0D) {
            return 0;
        }
        if (attackDamage < 6.0D) {
            return 1;
        }
        if (attackDamage < 10.0D) {
            return 2;
        }
        if (attackDamage < 15.0D) {
            return 3;
        }
        return 5;
    }

    static CreatureSize sizeFor(double width, double height) {
        // Height is scaled by 0.8, so tall thin bodies count less than wide ones. For example,
        // width 0.6 and height 1.95 give an extent of 1.56, which is MEDIUM.
        double extent = Math.max(width, height * 0.8D);
        if (extent < 0.6D) {
            return CreatureSize.TINY;
        }
        if (extent < 1.2D) {
            return CreatureSize.SMALL;
        }
        if (extent < 1.9D) {
            return CreatureSize.MEDIUM;
        }
        if (extent < 3.2D) {
            return CreatureSize.LARGE;
        }
        if (extent < 5.0D) {
            return CreatureSize.HUGE;
        }
        return CreatureSize.GARGANTUAN;
    }

    static int proficiencyFor(int maxHp) {
        // Negative hp is clamped to zero, and each 50 hp adds one, capped at 4, so the result
        // ranges from 2 to 6. For example, 120 hp gives 2 + 2 = 4.
        return 2 + Math.min(4, Math.max(0, maxHp) / 50);
    }

    static String idFor(String typeKey, int maxHp, int armorClass, double attackDamage) {
        // Colons and slashes become underscores so the key fits one path segment. Hp, AC and
        // rounded damage are appended so that same-type entities with different stats get distinct
        // ids.
        String path = typeKey.replace(':', '_').replace('/', '_').toLowerCase(Locale.ROOT);
        return "dndsheets:auto_" + path + "_" + maxHp + "_" + armorClass + "_" + Math.round(attackDamage);
    }

    static MonsterRegistry.MonsterStatBlock fromStats(String typeKey, String nameKey, int maxHp, double armor,
                                                      double attackDamage, double width, double height,
                                                      CreatureType type, boolean flies, boolean fireImmune) {
        // Id, con and proficiency all use this clamped value, so a zero-health entity still gets 1
        // hp.
        int hp = Math.max(1, maxHp);
        // Armor is rounded and floored at 0, so AC is at least 10. For example, armor 2.4 gives AC
        // 12.
        int armorClass = 10 + (int) Math.max(0L, Math.round(armor));
        int bonus = strengthBonus(attackDamage);

        Map<String, Integer> abilities = new LinkedHashMap<>();
        abilities.put("str", 10 + 2 * bonus);
        abilities.put("dex", flies ? 14 : 10);
        // Each 25 hp adds 2, capped at +8. For example, 60 hp gives con 14.
        abilities.put("con", 10 + 2 * Math.min(4, hp / 25));
        abilities.put("int", 6);
        abilities.put("wis", 10);
        abilities.put("cha", 6);

        List<MonsterRegistry.MonsterAttack> attacks = new ArrayList<>();
        attacks.add(new MonsterRegistry.MonsterAttack("content.dndsheets.attack.slam", "str",
                damageDice(attackDamage), "str", "bludgeoning", null, null, 0));

        Map<String, String> affinities = new HashMap<>();
        if (fireImmune) {
            affinities.put("fire", "immune");
        }

        return new MonsterRegistry.MonsterStatBlock(
                idFor(typeKey, hp, armorClass, attackDamage),
                nameKey, "minecraft:zombie", armorClass, hp, abilities,
                proficiencyFor(hp), attacks, new ArrayList<>(), affinities,
                new HashMap<>(), type, 0, 0, 1, sizeFor(width, height),
                MonsterRegistry.Appearance.DEFAULT, true, false, flies);
    }

    static MonsterRegistry.MonsterStatBlock forEntity(LivingEntity entity) {
        String typeKey = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString();
        // Entities without an attack damage attribute fall back to a weak default hit
        double damage = entity.m_21051_(Attributes.f_22281_) != null
                ? entity.m_21133_(Attributes.f_22281_)
                : 2.0D;

        MobType mobType = entity.m_6336_();
        CreatureType type;
        // Slimes are checked before mob type, so they become OOZE whatever their mob type is. Any
        // unmatched mob type falls back to MONSTROSITY.
        if (entity instanceof Slime) {
            type = CreatureType.OOZE;
        } else if (mobType == MobType.f_21641_) {
            type = CreatureType.UNDEAD;
        } else if (mobType == MobType.f_21642_) {
            type = CreatureType.BEAST;
        } else if (mobType == MobType.f_21643_) {
            type = CreatureType.HUMANOID;
        } else {
            type = CreatureType.MONSTROSITY;
        }

        // Max health is rounded up, so fractional health such as 0.5 still reaches fromStats as 1.
        return fromStats(typeKey, entity.m_6095_().m_20675_(),
                (int) Math.ceil(entity.m_21233_()),
                entity.m_21133_(Attributes.f_22284_), damage,
                entity.m_20205_(), entity.m_20206_(), type,
                entity instanceof FlyingMob, entity.m_5825_());
    }
}
