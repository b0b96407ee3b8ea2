/*
 * Looks up a player's server-side sheet, collects the non-blank roll expressions for one category,
 * index and group, gives each a chat label, and hands them to RollService to roll publicly or
 * privately. A callback on the total derives the natural d20 from the first expression and sends
 * it to the roller's dice overlay. An initiative total is also passed to the Roll For Initiative
 * integration when that mod is present. A missing sheet returns silently, and a missing entry
 * sends a red chat line.
 */
package net.veldavia.dndsheets.procedures;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.veldavia.dndsheets.DiceManager;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.RollService;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.gui.SheetMath;
import net.veldavia.dndsheets.compat.Mods;
import net.veldavia.dndsheets.compat.RfiCompat;
import net.veldavia.dndsheets.network.DiceRollMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Rolls one roll of a player's sheet (a {@link RollIndex}: category, index, group), labelled,
 * and shows the roller the d20 in the dice overlay. Initiative goes to the tracker as well.
 */
public final class RollAnnouncerProcedure {
    /**
     * Indexed by the roll's index for categories 0 and 1; in category 0, index 6 is labelled
     * Initiative before this array is read.
     */
    private static final String[] ABILITIES = {"Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom", "Charisma"};
    /**
     * Indexed by the roll's index in category 2, so each name's position is the index a skill roll
     * uses.
     */
    private static final String[] SKILLS = {"Athletics", "Acrobatics", "Sleight of Hand", "Stealth", "Arcana", "History",
            "Investigation", "Nature", "Religion", "Animal Handling", "Insight", "Medicine", "Perception", "Survival",
            "Deception", "Intimidation", "Performance", "Persuasion"};

    private RollAnnouncerProcedure() {
    }

    public static void execute(ServerPlayer player, String playerUuid, int category, int index, int group) {
        execute(player, playerUuid, category, index, group, false);
    }

    /** A private roll uses virtual dice and shows the line to the roller alone. */
    public static void execute(ServerPlayer player, String playerUuid, int category, int index, int group,
            boolean privateRoll) {
        JsonObject sheet = SheetLoader.getServerSheet(playerUuid);
        if (sheet == null) return;
        List<String> expressions = new ArrayList<>();
        List<String> contexts = new ArrayList<>();
        // RollIndex lookups or label can throw for an index past the sheet's arrays; the catch
        // leaves the lists as they are, and an empty list is reported below.
        try {
            RollIndex roll = new RollIndex(category, index, group);
            List<String> found = roll.findExpressionsInSheet(sheet);
            List<String> stored = roll.findContextsInSheet(sheet);
            // Blank expressions are skipped, but i still walks the found list, so each kept
            // expression is paired with the stored context at the same position; a shorter context
            // list gives an empty context.
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).isBlank()) continue;
                expressions.add(found.get(i));
                contexts.add(label(sheet, category, index, group, i < stored.size() ? stored.get(i) : ""));
            }
        } catch (RuntimeException e) {
            // No such entry on the sheet: nothing to roll.
        }
        if (expressions.isEmpty()) {
            player.sendSystemMessage(Component.literal("That roll isn't on your sheet.").withStyle(ChatFormatting.RED));
            return;
        }
        // Only the first expression is checked for a d20 and used to derive the natural roll.
        String first = expressions.get(0);
        IntConsumer onTotal = total -> {
            if (first.contains("d20")) {
                // The natural die is the total less the formula's fixed part (its dice count 0 there).
                int natural = total - SheetMath.bonusOf(sheet, 1, DiceManager.substitute(sheet, first));
                DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                        new DiceRollMessage(natural, total, natural == 20 ? 1 : natural == 1 ? 2 : 0, RollService.who(sheet, player)));
            }
            // Category 0 with index 6 is the Initiative case from label; the total goes on only
            // when the integration flag is set.
            if (category == 0 && index == 6 && Mods.ROLL_FOR_INITIATIVE) RfiCompat.initiativeRolled(player, total);
        };
        if (privateRoll) RollService.rollPrivate(player, sheet, expressions, contexts, onTotal);
        else RollService.roll(player, sheet, expressions, contexts, onTotal);
    }

    /**
     * Builds the chat label for one expression. For attacks, a non-blank stored context is
     * appended after a colon, so "Longsword" with "piercing" gives "Longsword: piercing". Any
     * category other than 0 to 3 is treated as a spell, where group 0 means the spell attack and
     * any other group means damage.
     */
    private static String label(JsonObject sheet, int category, int index, int group, String stored) {
        return switch (category) {
            case 0 -> index == 6 ? "Initiative" : ABILITIES[index] + " check";
            case 1 -> ABILITIES[index] + " save";
            case 2 -> SKILLS[index];
            case 3 -> {
                // Reads the name from the sheet's attacks array at the same index; a missing array
                // or index throws, and execute's catch absorbs it.
                String name = sheet.getAsJsonArray("attacks").get(index).getAsJsonObject().get("name").getAsString();
                yield stored.isBlank() ? name : name + ": " + stored;
            }
            default -> sheet.getAsJsonArray("spells").get(index).getAsJsonObject().get("name").getAsString()
                    + (group == 0 ? " spell attack" : " damage");
        };
    }
}
