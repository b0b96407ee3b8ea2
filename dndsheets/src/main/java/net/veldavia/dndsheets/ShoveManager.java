/*
 * Resolves a shove or grapple as one contested d20 roll between a server player and another
 * entity. contest first checks the turn order when combat is active. It then rolls the actor's
 * sheet roll at skill index 0 through TurnActionManager and a plain d20 for the target plus
 * contestBonusOf, and announces both rolls. On a win it applies a prone or grappled effect through
 * TurnManager, and at the end every registered attack listener is told of the actor and target.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.veldavia.dndsheets.client.gui.SheetMath;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Shoving and grappling: the actor's Athletics against the target's Athletics or Acrobatics. */
public final class ShoveManager {
    /** Melee reach, in blocks. */
    static final double REACH = 4.0;

    private ShoveManager() {}

    /** Whether the target is within melee reach of the actor. */
    public static boolean inReach(ServerPlayer actor, Entity target) {
        // The comparison is inclusive, so a value equal to REACH still counts as in reach.
        return actor.m_20270_(target) <= REACH;
    }

    /**
     * The contest; the actor wins ties. A won shove knocks the target prone, a won grapple leaves it
     * grappled. In combat it is the actor's action.
     */
    public static void contest(ServerPlayer actor, Entity target, boolean grapple) {
        // Out of combat the contest is free; in combat a refused tryAct ends it before any roll is
        // made.
        if (TurnManager.isActive() && !TurnManager.tryAct(actor)) {
            TurnManager.notifyCantAct(actor);
            return;
        }
        JsonObject sheet = SheetLoader.getServerSheet(actor.m_20149_());
        // Index 0 is athletics in RollIndex's skill order.
        DiceManager.RollOutcome mine = TurnActionManager.skillRoll(sheet, 0);
        int bonus = contestBonusOf(target);
        // The target's d20 is rolled directly, not taken from any sheet expression.
        int natural = CombatManager.dice.get(1, 20);
        String what = grapple ? "Grapple" : "Shove";
        String targetName = ContentNames.plain(TurnManager.nameOf(target));
        ChatFeedback.broadcast(actor, ChatFeedback.roll(SheetLoader.characterNameOf(sheet, actor), what, mine.formatted()));
        ChatFeedback.broadcast(target, ChatFeedback.roll(targetName, what,
                "d20 [" + natural + "] " + SheetMath.signed(bonus) + " = " + (natural + bonus)));
        // A null result counts as a loss, and the >= gives ties to the actor: an actor total of 14
        // against a d20 of 11 + 3 = 14 wins.
        boolean won = mine.result() != null && mine.result().getValue() >= natural + bonus;
        // Only a win applies an effect; a loss changes no state on the target.
        if (won) TurnManager.applyEffect(target, grapple ? "grappled" : "prone", "0", grapple ? 10 : 1);
        ChatFeedback.broadcast(actor, Component.m_237110_("chat.dndsheets." + (grapple ? "grapple." : "shove.")
                + (won ? "won" : "lost"), ContentNames.of(TurnManager.nameOf(target)))
                .m_130940_(won ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // Listeners are notified whether the contest was won or lost.
        CombatManager.ATTACK_LISTENERS.forEach(listener -> listener.accept(actor, target));
    }

    /** The better of a target's Athletics and Acrobatics: a player's from its sheet, a monster's Strength or Dexterity. */
    private static int contestBonusOf(Entity target) {
        if (target instanceof Player player) {
            JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            // A player with no sheet or no skills array contests at +0.
            if (sheet == null || !sheet.has("skills")) return 0;
            JsonArray skills = sheet.getAsJsonArray("skills");
            int level = SheetLoader.characterLevelOf(sheet, player);
            // Indices 0 and 1 are athletics and acrobatics; the target uses the higher of the two
            // bonuses.
            return Math.max(SheetMath.bonusOf(sheet, level, skills.get(0).getAsString()),
                    SheetMath.bonusOf(sheet, level, skills.get(1).getAsString()));
        }
        MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(target);
        if (block == null) return 0;
        // An entity with no stat block contests at +0; otherwise the higher of its str and dex
        // modifiers is used.
        return Math.max(block.modifier("str"), block.modifier("dex"));
    }
}
