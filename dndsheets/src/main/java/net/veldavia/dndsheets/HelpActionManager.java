/*
 * Records the Help action. help stores the ally's UUID in a concurrent set, and takeAdvantage
 * removes it and reports whether it was there, so one Help grants advantage on exactly one later
 * attack. Helping the same ally twice before it attacks still grants only one advantage.
 */
package net.veldavia.dndsheets;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The Help action: an ally gets advantage on its next attack roll. */
public final class HelpActionManager {
    /** The players whose next attack roll has advantage. */
    private static final Set<UUID> HELPED = ConcurrentHashMap.newKeySet();

    private HelpActionManager() {}

    /** {@code helper} helps {@code ally}; in combat it is the helper's action. */
    public static void help(ServerPlayer helper, ServerPlayer ally) {
        // Outside combat no turn check applies. In combat the helper must be able to spend its
        // action; if it cannot, it is told so and nothing is recorded.
        if (TurnManager.isActive() && !TurnManager.tryAct(helper)) {
            TurnManager.notifyCantAct(helper);
            return;
        }
        // Keyed by the ally's UUID, so the advantage waits until that player's next attack roll,
        // with no time limit.
        HELPED.add(ally.m_20148_());
        ChatFeedback.broadcast(helper, Component.m_237110_("chat.dndsheets.help.given",
                ContentNames.of(TurnManager.nameOf(helper)), ContentNames.of(TurnManager.nameOf(ally)))
                .m_130940_(ChatFormatting.YELLOW));
    }

    /** Whether this attacker was helped; the help is used up. */
    static boolean takeAdvantage(ServerPlayer attacker) {
        // Set.remove returns true only if the UUID was present, so the first call after a Help
        // gets advantage and any later call gets none.
        return HELPED.remove(attacker.m_20148_());
    }
}
