/*
 * Runs a targeted spell cast for a server player, from the request to the resolved effect.
 * handleCastRequest looks up the caster's server sheet and the spell and picks the slot level. It
 * refuses the cast when no slot is free or when the caster cannot act in combat. Otherwise it
 * spends the slot, writes the casting timing and concentration into the sheet, and commits the
 * sheet before playing the sound and announcing the cast. The bonus is the sheet's attack bonus
 * plus the casting ability modifier: attack spells go to CombatManager.attack, save spells go to
 * save with a DC of 8 plus that bonus, and other modes stop after the announcement.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.result.DiceResult;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.veldavia.dndsheets.client.gui.SheetMath;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Casting a spell at a creature: the slot it costs (none in test mode), the cast's hand motion
 * ({@code castingUntil} and {@code castingTicks} in the caster's sheet), its sound, and its
 * spell attack or saving throw and damage.
 */
public final class SpellCastManager {
    /** A spell's casting ability → the sheet's ability score. */
    public static final Map<String, String> ABILITY_SHEET_KEY = Map.of(
            "int", "intelligence", "wis", "wisdom", "cha", "charisma");
    /** How long a cast's hand motion lasts, in ticks. */
    static final int CAST_TICKS = 20;
    /**
     * Finds the first number followed by feet, foot or ft, with optional space between, so "60
     * feet" and "60ft" both match; it runs on the lowercased range.
     */
    private static final Pattern FEET = Pattern.compile("(\\d+)\\s*(feet|foot|ft)");
    /**
     * The order str to cha is both the index into a sheet's saves array and the key into a
     * monster's saving throws.
     */
    private static final String[] SAVES = {"str", "dex", "con", "int", "wis", "cha"};

    private SpellCastManager() {}

    /** Whether the spell covers an area rather than one creature. */
    public static boolean isAoe(SpellRegistry.Spell spell) {
        return spell.area() != null;
    }

    /** The spell's range in blocks: its feet by {@link Config#feetPerBlock}, touch is melee reach, self is 0. */
    public static double rangeOf(SpellRegistry.Spell spell) {
        // A null range is treated as empty, which ends in 0.
        String range = spell.info().range() == null ? "" : spell.info().range().toLowerCase(Locale.ROOT);
        if (range.startsWith("touch")) return ShoveManager.REACH;
        Matcher feet = FEET.matcher(range);
        // Self is checked before the number, so "self (15-foot cone)" gives 0 even though it names
        // feet; touch was already handled above.
        if (range.startsWith("self") || !feet.find()) return 0.0;
        // If feetPerBlock were 5, "120 feet" would give 24.0 blocks.
        return Integer.parseInt(feet.group(1)) / (double) Config.feetPerBlock();
    }

    /**
     * Casts the sheet's spell {@code spellId} at {@code target} with a slot of {@code slotLevel} (0:
     * the spell's own level). Refused, with a line, when no such slot is free; in combat the cast
     * is the caster's action.
     */
    public static void handleCastRequest(ServerPlayer caster, String spellId, int slotLevel, Entity target) {
        JsonObject sheet = SheetLoader.getServerSheet(caster.m_20149_());
        SpellRegistry.Spell spell = SpellRegistry.get(spellId);
        if (sheet == null || spell == null) return;
        // A slot below the spell's level is raised to that level, so a level-3 spell with
        // slotLevel 0 or 2 uses 3; a higher slot is kept.
        int level = Math.max(spell.level(), slotLevel);
        // Cantrips and test-mode sheets skip both the slot check and the spend.
        boolean free = level == 0 || TestMode.isOn(sheet);
        if (!free && !SpellSlots.hasSlotFor(sheet, level)) {
            caster.m_213846_(Component.m_237110_("chat.dndsheets.spell.no_slot", ContentNames.of(spell.name()), level)
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // The slot check comes first, so a caster with no slot hears about that even out of turn;
        // nothing has been spent when either refusal returns.
        if (TurnManager.isActive() && !TurnManager.tryAct(caster)) {
            TurnManager.notifyCantAct(caster);
            return;
        }
        // The slot is spent only after both checks pass, so a refused cast costs nothing.
        if (!free) SpellSlots.spend(sheet, level);
        // The casting timing is written into the sheet, so the commit below carries it together
        // with the spent slot.
        sheet.addProperty("castingUntil", caster.m_9236_().m_46467_() + CAST_TICKS);
        sheet.addProperty("castingTicks", CAST_TICKS);
        if (spell.concentration()) sheet.addProperty("concentratingOn", spell.name());
        // The sheet is committed before any roll, so the slot use and casting state are saved
        // whatever the attack or save turns out to be.
        SheetOps.commit(caster, sheet);
        Onboarding.mark(caster, "first_spell");
        SpellSounds.play(caster, SpellSounds.castMoment(spell.school()), FxPrefs.FxWeight.ESSENTIAL, FxPrefs.FxWeight.ACCENT);
        String who = SheetLoader.characterNameOf(sheet, caster);
        ChatFeedback.broadcast(caster, Component.m_237110_("chat.dndsheets.spell.cast", who,
                ContentNames.of(spell.name()), ContentNames.of(TurnManager.nameOf(target))).m_130940_(ChatFormatting.LIGHT_PURPLE));
        // Unknown casting abilities fall back to intelligence. If attackBonus returned 2 and the
        // modifier were 3, attacks would roll at +5 and the save DC would be 13.
        int bonus = CombatManager.attackBonus(sheet, "none") + CombatManager.abilityModifier(sheet,
                ABILITY_SHEET_KEY.getOrDefault(spell.castingAbility(), "intelligence"));
        switch (spell.mode()) {
            case "attack" -> CombatManager.attack(caster, sheet, target, spell.name(), bonus, spell.dice(), spell.damageType());
            case "save" -> save(caster, sheet, target, spell, 8 + bonus);
            // Utility spells and any other mode end here, after the announcement.
            default -> { }
        }
    }

    /** The target's saving throw against {@code dc}: on a failure it takes the spell's damage. */
    private static void save(ServerPlayer caster, JsonObject sheet, Entity target, SpellRegistry.Spell spell, int dc) {
        // An unrecognised save ability gives an index of -1 in saveBonusOf and so a bonus of 0.
        int bonus = saveBonusOf(target, spell.saveAbility());
        int natural = CombatManager.dice.get(1, 20);
        String name = ContentNames.plain(TurnManager.nameOf(target));
        ChatFeedback.broadcast(target, ChatFeedback.roll(name, spell.saveAbility().toUpperCase(Locale.ROOT)
                + " save · DC " + dc, "d20 [" + natural + "] " + SheetMath.signed(bonus) + " = " + (natural + bonus)));
        // Meeting the DC is a save: against DC 13, a d20 of 10 + 3 = 13 saves and takes no damage.
        if (natural + bonus >= dc) {
            SpellSounds.play(target, SpellSounds.Moment.IMPACT_SAVED, FxPrefs.FxWeight.CORE, FxPrefs.FxWeight.ACCENT);
            ChatFeedback.broadcast(caster, Component.m_237110_("chat.dndsheets.spell.saved", ContentNames.of(
                    TurnManager.nameOf(target)), ContentNames.of(spell.name())).m_130940_(ChatFormatting.GRAY));
        } else if (!spell.dice().isBlank()) {
            DiceResult roll = DiceManager.roll(sheet, spell.dice(), CombatManager.dice);
            CombatManager.dealDamage(caster, target, roll == null ? 0 : roll.getValue(), spell.damageType());
        }
        // Listeners are notified whether the target saved or not.
        CombatManager.ATTACK_LISTENERS.forEach(listener -> listener.accept(caster, target));
    }

    /** A saving throw's bonus: a player's from its sheet's saves, a monster's ability modifier. */
    private static int saveBonusOf(Entity target, String ability) {
        // The index is -1 for an ability outside SAVES, such as an empty one, which gives 0 for
        // players and monsters alike.
        int index = java.util.Arrays.asList(SAVES).indexOf(ability.toLowerCase(Locale.ROOT));
        if (target instanceof Player player) {
            JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            JsonArray saves = sheet == null || !sheet.has("saves") ? new JsonArray() : sheet.getAsJsonArray("saves");
            // A player with no sheet gets an empty array, so the size check returns 0 before the
            // sheet is used.
            return index >= 0 && index < saves.size()
                    ? SheetMath.bonusOf(sheet, SheetLoader.characterLevelOf(sheet, player), saves.get(index).getAsString()) : 0;
        }
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(target);
        // A monster's listed saving throw wins; otherwise its plain ability modifier is used.
        return block == null || index < 0 ? 0 : block.savingThrows().getOrDefault(SAVES[index], block.modifier(SAVES[index]));
    }
}
