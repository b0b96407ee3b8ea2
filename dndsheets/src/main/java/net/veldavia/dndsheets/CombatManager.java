/*
 * Resolves a player's weapon attack against an entity by the rules. resolveWeaponAttack loads the
 * sheet, maps the slot's item to a rules weapon with identifyWeapon, gets its attack bonus and
 * damage expression from resolveWeapon, checks the turn order, then calls attack. attack rolls a
 * d20 (two for advantage), announces the roll, and on a hit rolls damage through DiceManager and
 * applies it with dealDamage. dealDamage reports immune, resistant, vulnerable or normal by
 * comparing what Combatant.takeDamage returned with what was asked. Every roll here comes from the
 * shared dice field.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.result.DiceResult;
import io.github.ixranex.dicebot.source.JavaRandomSource;
import io.github.ixranex.dicebot.source.RandomSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.SheetMath;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon attacks by the 5e rules: which weapon an item is, its attack bonus and damage from the
 * sheet, and the attack itself, rolled against the target's armor class, its damage dealt through
 * {@link Combatant#takeDamage} after the target's damage affinities.
 */
public final class CombatManager {
    /** Told of every attack resolved here, hit or miss: (attacker, target). */
    public static final List<BiConsumer<Entity, Entity>> ATTACK_LISTENERS = new CopyOnWriteArrayList<>();
    /** The dice of the rules' rolls. */
    static RandomSource dice = new JavaRandomSource();
    /**
     * Matches one die term: an optional count, "d", then the number of sides. In "d6" the count
     * group is empty, and doubleDice reads that as 1.
     */
    private static final Pattern DIE = Pattern.compile("(\\d*)d(\\d+)");

    private CombatManager() {}

    /** What an item is as a weapon: its 5e name, damage die and type, and the item's own name. */
    public record IdentifiedWeapon(String name, String itemName, String damageDice, String damageType,
                                   boolean ranged) {}

    /** A weapon in a character's hands: its attack bonus and damage roll ("1d8 + $str"). */
    public record ResolvedWeapon(String name, int attackBonus, String damage, String damageType) {}

    /** What an attack would roll: d20 + {@code bonus} against {@code ac}, then {@code dice}. */
    public record AttackPlan(int bonus, int ac, String dice) {}

    /** The weapon an item is, by its id (swords, axes, bows, crossbows, the trident); the empty hand is an unarmed strike. */
    @Nullable
    public static IdentifiedWeapon identifyWeapon(ServerPlayer player, ItemStack stack) {
        // An empty hand is an unarmed strike with a flat damage of "1" and an empty item name, so
        // resolveWeapon can still match a sheet attack named "Unarmed Strike".
        if (stack.m_41619_()) return new IdentifiedWeapon("Unarmed Strike", "", "1", "bludgeoning", false);
        String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_();
        String item = stack.m_41786_().getString();
        // The order matters: an id ending in "crossbow" also ends in "bow", so it must be tested
        // first or it would become a Longbow.
        if (id.endsWith("crossbow")) return new IdentifiedWeapon("Light Crossbow", item, "1d8", "piercing", true);
        if (id.endsWith("bow")) return new IdentifiedWeapon("Longbow", item, "1d8", "piercing", true);
        if (id.endsWith("_sword")) return new IdentifiedWeapon("Longsword", item, "1d8", "slashing", false);
        if (id.endsWith("_axe")) return new IdentifiedWeapon("Battleaxe", item, "1d8", "slashing", false);
        // Only an id that is exactly "trident" matches; every other item falls through to null,
        // and no attack is made.
        if (id.equals("trident")) return new IdentifiedWeapon("Trident", item, "1d6", "piercing", false);
        return null;
    }

    /**
     * The weapon as this character wields it: a sheet attack named like the item or the weapon
     * gives its own rolls; otherwise Strength (Dexterity at range) plus proficiency.
     */
    @Nullable
    public static ResolvedWeapon resolveWeapon(ServerPlayer player, JsonObject sheet, IdentifiedWeapon weapon, int level) {
        // A missing or non-array attacks field counts as no sheet attacks, and the default below
        // applies.
        JsonArray attacks = sheet.has("attacks") && sheet.get("attacks").isJsonArray() ? sheet.getAsJsonArray("attacks") : new JsonArray();
        for (JsonElement element : attacks) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("name")) continue;
            JsonObject attack = element.getAsJsonObject();
            String name = attack.get("name").getAsString().trim();
            // The trimmed sheet name may match either the item's display name or the 5e name,
            // ignoring case.
            if (!name.equalsIgnoreCase(weapon.itemName()) && !name.equalsIgnoreCase(weapon.name())) continue;
            String hit = rollOf(attack, 1);
            String damage = rollOf(attack, 0);
            // An attack lacking either roll group is skipped, so a later entry with the same name
            // still gets a chance.
            if (hit == null || damage == null) continue;
            // The attack group's expression becomes a number through SheetMath.bonusOf at the
            // character's level, while damage stays an expression to be rolled later.
            return new ResolvedWeapon(name, SheetMath.bonusOf(sheet, level, hit), damage, weapon.damageType());
        }
        // Ranged weapons use Dexterity for both the attack bonus and the damage variable, melee
        // weapons Strength: a longsword with a Strength modifier of +3 and proficiency +2 hits at
        // +5 and deals "1d8 + $str", which DiceManager fills with 3.
        String ability = weapon.ranged() ? "dexterity" : "strength";
        String var = weapon.ranged() ? "$dex" : "$str";
        return new ResolvedWeapon(weapon.name(), attackBonus(sheet, ability), weapon.damageDice() + " + " + var,
                weapon.damageType());
    }

    /** The expression of a sheet attack's roll group (0 damage, 1 attack), or null. */
    @Nullable
    private static String rollOf(JsonObject attack, int group) {
        // Reads rolls[group][0].expression; any missing, wrongly typed or out-of-range step
        // throws, and the catch below turns that into null.
        try {
            String expression = attack.getAsJsonArray("rolls").get(group).getAsJsonArray().get(0)
                    .getAsJsonObject().get("expression").getAsString();
            // A blank expression counts as absent, just like a missing one.
            return expression.isBlank() ? null : expression;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether the item shoots: a bow or a crossbow. */
    public static boolean isRanged(ItemStack stack) {
        // Uses the same suffix rule as identifyWeapon, so crossbows count as ranged too.
        return !stack.m_41619_() && BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_().endsWith("bow");
    }

    public static AttackPlan planWeaponAttack(JsonObject sheet, ResolvedWeapon weapon, int ac) {
        return new AttackPlan(weapon.attackBonus(), ac, weapon.damage());
    }

    /** The proficiency bonus plus the modifier of {@code ability} ("strength"; "none" for no ability). */
    public static int attackBonus(JsonObject sheet, String ability) {
        // "$prof" is substituted to a plain integer string and parsed here; a sheet without
        // proficiencyBonus gets the level-based proficiency instead.
        int proficiency = Integer.parseInt(DiceManager.substitute(sheet, "$prof"));
        // The ability "none" adds nothing, leaving proficiency alone.
        return proficiency + (ability.equals("none") ? 0 : abilityModifier(sheet, ability));
    }

    /** The modifier of an ability score of the sheet ("intelligence"). */
    public static int abilityModifier(JsonObject sheet, String abilityKey) {
        return SheetMath.modOf(SheetMath.score(sheet, abilityKey));
    }

    /** A character's armor class: the sheet's, else 10 + Dexterity. */
    public static int armorClassOf(Player player, JsonObject sheet) {
        // A sheet without armorClass gets 10 plus its Dexterity modifier, so +2 gives 12;
        // Combatant.armorClass falls back to a flat 10 instead, so the two can differ for such a
        // sheet.
        return SheetOps.intField(sheet, "armorClass", 10 + abilityModifier(sheet, "dexterity"));
    }

    /** A hostile act out of combat starts turns around the target, when turns may start by themselves. */
    public static void autoStartCombatIfNeeded(Entity target, ServerPlayer actor) {
        // Does nothing while turns are running or when the TURNS rule is off in Config.
        if (TurnManager.isActive() || !Config.auto(Config.Rule.TURNS)) return;
        // Only a server level starts turns; TurnManager.startAt gets the target's position, 30.0
        // and the acting player.
        if (target.m_9236_() instanceof ServerLevel level) TurnManager.startAt(level, target.m_20182_(), 30.0, actor);
    }

    /** The attack of the weapon in hotbar slot {@code slot} (the empty hand strikes unarmed). */
    public static void resolveWeaponAttack(ServerPlayer player, Entity target, int slot) {
        JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
        // A player without a loaded sheet cannot make rules attacks, and the call ends without any
        // message.
        if (sheet == null) return;
        IdentifiedWeapon identified = identifyWeapon(player, player.m_150109_().m_8020_(slot));
        // An item that is not a weapon gives null here, which ends the call before the turn check.
        ResolvedWeapon weapon = identified == null ? null
                : resolveWeapon(player, sheet, identified, SheetLoader.characterLevelOf(sheet, player));
        if (weapon == null) return;
        // The turn check comes after the weapon is resolved, so an item that is not a weapon never
        // reaches tryAct; outside combat there is no check.
        if (TurnManager.isActive() && !TurnManager.tryAct(player)) {
            TurnManager.notifyCantAct(player);
            return;
        }
        attack(player, sheet, target, weapon.name(), weapon.attackBonus(), weapon.damage(), weapon.damageType());
        // Reached only after an attack is made, not when the turn check fails.
        Onboarding.mark(player, "first_attack");
    }

    /**
     * One attack roll: d20 + bonus meets the target's armor class (a natural 20 always hits and
     * doubles the damage dice, a natural 1 always misses), then the damage. The listeners hear of it.
     */
    static void attack(ServerPlayer attacker, JsonObject sheet, Entity target, String what, int bonus,
                       String damage, String damageType) {
        Combatant foe = Combatant.of(target);
        // A target outside the rules is attacked against AC 10, and on a hit dealDamage does
        // nothing to it because Combatant.of returns null.
        int ac = foe == null ? 10 : foe.armorClass();
        boolean advantage = HelpActionManager.takeAdvantage(attacker);
        int natural = dice.get(1, 20);
        // Advantage rolls a second d20 and keeps the higher; no disadvantage is rolled here.
        if (advantage) natural = Math.max(natural, dice.get(1, 20));
        int total = natural + bonus;
        ChatFeedback.broadcast(attacker, ChatFeedback.roll(SheetLoader.characterNameOf(sheet, attacker),
                ContentNames.plain(what) + (advantage ? " (advantage)" : ""),
                "d20 [" + natural + "] " + SheetMath.signed(bonus) + " = " + total));
        // && binds tighter than ||, so a natural 20 always hits, and any other roll except a 1
        // must meet or beat the AC. With bonus +5 against AC 15, a natural 10 totals 15 and hits,
        // while a natural 1 misses whatever the bonus.
        if (natural == 20 || natural != 1 && total >= ac) {
            // On a natural 20 only the dice double, not the modifiers: "1d8 + $str" becomes "2d8 +
            // $str".
            DiceResult roll = DiceManager.roll(sheet, natural == 20 ? doubleDice(damage) : damage, dice);
            // An expression that fails to parse deals 0, and dealDamage still reports it.
            dealDamage(attacker, target, roll == null ? 0 : roll.getValue(), damageType);
        } else {
            ChatFeedback.broadcast(attacker, Component.m_237110_("chat.dndsheets.attack.miss",
                    SheetLoader.characterNameOf(sheet, attacker), ContentNames.of(TurnManager.nameOf(target)))
                    .m_130940_(ChatFormatting.GRAY));
        }
        // Runs after a hit or a miss and after any damage, so listeners see the target's state
        // after the damage.
        ATTACK_LISTENERS.forEach(listener -> listener.accept(attacker, target));
    }

    /** "1d8 + 3" becomes "2d8 + 3". */
    private static String doubleDice(String expression) {
        Matcher m = DIE.matcher(expression);
        // For example, "d6 + 2d4 + 3" becomes "2d6 + 4d4 + 3". Only digits directly before a "d"
        // are read, so plain numbers and variables such as $str are never doubled.
        return m.replaceAll(r -> (2 * (r.group(1).isEmpty() ? 1 : Integer.parseInt(r.group(1)))) + "d" + r.group(2));
    }

    /**
     * Deals {@code amount} of {@code damageType} through the target's {@link Combatant#takeDamage},
     * which weighs its affinities (resistant halves, immune cancels, vulnerable doubles), and says
     * so in chat.
     */
    static void dealDamage(Entity source, Entity target, int amount, String damageType) {
        Combatant foe = Combatant.of(target);
        // A target outside the rules takes nothing, and no chat line is sent.
        if (foe == null) return;
        String type = DamageTypes.normalize(damageType);
        // Negative amounts are raised to 0 before they reach the target.
        int dealt = foe.takeDamage(Math.max(0, amount), type);
        // The label compares dealt with the amount before clamping: 7 fire against a resistance
        // deals 3 (7/2 rounded down) and reports resistant, while an amount of 0 deals 0 and
        // reports normal, not immune.
        String line = amount > 0 && dealt == 0 ? "immune" : dealt < amount ? "resistant"
                : dealt > amount ? "vulnerable" : "normal";
        // The lang key is picked from the label, for example chat.dndsheets.damage.resistant, and
        // is filled with the target's name, the amount dealt and the normalized type.
        ChatFeedback.broadcast(source, Component.m_237110_("chat.dndsheets.damage." + line,
                ContentNames.of(TurnManager.nameOf(target)), dealt, type).m_130940_(ChatFormatting.RED));
    }
}
