/*
 * Turns a character sheet's roll lists into rolled checks, and gates the turn actions that roll
 * nothing. checkRoll lowercases a key and tries it as a skill through RollIndex, then as an
 * ability, with thieves' tools counted as "dex". expression then picks that entry from the sheet's
 * "skills" or "checks" array, and falls back to "1d20" whenever anything is missing. roll sends
 * the expression through DiceManager with CombatManager.dice and pairs the result with its printed
 * text. use asks TurnManager for the turn's action before it broadcasts the action to the table.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.result.DiceResult;

import java.util.Locale;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.dicebot.DiceRollFancyPrinter;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The checks a character rolls from its sheet, and the turn actions that take no roll. */
public final class TurnActionManager {
    /** The six abilities, as the sheet's {@code checks[i]}. */
    private static final String[] ABILITIES = {"str", "dex", "con", "int", "wis", "cha"};

    /**
     * There are no instances; every member is static.
     */
    private TurnActionManager() {}

    /** The actions of a turn that roll nothing. */
    public enum TurnAction { DODGE, DASH, DISENGAGE }

    /** Rolls the sheet's skill number {@code skill} (0 athletics … 17 persuasion; see RollIndex). */
    public static DiceManager.RollOutcome skillRoll(@Nullable JsonObject sheet, int skill) {
        // A skill number outside the sheet's "skills" array rolls a plain 1d20 instead.
        return roll(sheet, expression(sheet, "skills", skill));
    }

    /**
     * Rolls a check by key: a skill ("perception", "sleightofhand"), an ability ("dex"), or
     * thieves' tools (a Dexterity check).
     */
    public static DiceManager.RollOutcome checkRoll(@Nullable JsonObject sheet, String skill) {
        // Locale.ROOT keeps the lowercasing the same whatever the server's locale is.
        String key = skill.toLowerCase(Locale.ROOT);
        int index = RollIndex.skillIndex(key);
        // Skill names are tried before ability names, so a key RollIndex knows as a skill never
        // reaches the ability lookup.
        if (index >= 0) return skillRoll(sheet, index);
        // For example, "DEX" becomes "dex", which is ability index 1 and so rolls checks[1]. An
        // unknown key gives -1 and rolls 1d20.
        int ability = java.util.Arrays.asList(ABILITIES).indexOf(key.equals("thieves_tools") ? "dex" : key);
        return roll(sheet, ability >= 0 ? expression(sheet, "checks", ability) : "1d20");
    }

    /** Entry {@code index} of the sheet's roll list {@code array}; a plain d20 when it is missing. */
    private static String expression(@Nullable JsonObject sheet, String array, int index) {
        // A null sheet, a missing key or a value that is not an array all fall back to 1d20.
        if (sheet == null || !sheet.has(array) || !sheet.get(array).isJsonArray()) return "1d20";
        JsonArray rolls = sheet.getAsJsonArray(array);
        // An index outside the array, negative or too large, also gives 1d20.
        return index >= 0 && index < rolls.size() ? rolls.get(index).getAsString() : "1d20";
    }

    private static DiceManager.RollOutcome roll(@Nullable JsonObject sheet, String expression) {
        // The sheet is passed along with the expression so that DiceManager can use it while
        // rolling.
        DiceResult result = DiceManager.roll(sheet, expression, CombatManager.dice);
        // When the roll fails (a null result), the text shown is the raw expression instead of the
        // printed roll.
        return new DiceManager.RollOutcome(result,
                result == null ? expression : new DiceRollFancyPrinter().prettyPrint(result));
    }

    /** Takes the action (in combat, the turn's action) and tells the table. */
    public static void use(ServerPlayer player, TurnAction action) {
        // Outside combat tryAct is always true. In combat it spends the player's action, and if
        // none is left the player is told why and nothing is broadcast.
        if (TurnManager.isActive() && !TurnManager.tryAct(player)) {
            TurnManager.notifyCantAct(player);
            return;
        }
        // The translation key comes from the enum name, so DISENGAGE gives
        // "chat.dndsheets.turn_action.disengage", shown in yellow.
        ChatFeedback.broadcast(player, Component.m_237110_("chat.dndsheets.turn_action." + action.name().toLowerCase(Locale.ROOT),
                ContentNames.of(TurnManager.nameOf(player))).m_130940_(ChatFormatting.YELLOW));
    }
}
