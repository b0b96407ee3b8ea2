/*
 * Handles the round-start lair step: scans the turn order for a monster whose stat block lists
 * lair actions, picks one of them, and hands it to MonsterActionManager with the nearest living
 * player within REACH as the target.
 */
package net.veldavia.dndsheets;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

final class LairActionManager {
    /**
     * Search radius passed to nearestLivingPlayer when choosing the lair action's target.
     */
    private static final double REACH = 40.0D;

    private LairActionManager() {
    }

    // Resolves at most one lair action per round, from the first living monster that has any.
    static void onRoundStart(ServerLevel level, List<TurnManager.TurnEntry> order) {
        // Entries are tried in list order; non-monsters, entities not found, those failing the
        // m_6084_ check, and blocks without lair actions are all skipped.
        for (TurnManager.TurnEntry entry : order) {
            if (!entry.isMonster()) {
                continue;
            }
            Entity monster = level.m_6815_(entry.entityId());
            if (monster == null || !monster.m_6084_()) {
                continue;
            }
            MonsterRegistry.MonsterStatBlock block = MonsterRegistry.statBlockOf(monster);
            if (block == null || block.lairActions().isEmpty()) {
                continue;
            }
            Player target = MonsterActionManager.nearestLivingPlayer(level, monster, REACH);
            // With no player in reach, the whole round's lair action is dropped; later monsters
            // are not tried.
            if (target == null) {
                return;
            }
            List<MonsterRegistry.MonsterSpell> options = block.lairActions();
            // The index comes from m_188503_ called with options.size(); the list cannot be empty
            // here because of the check above.
            MonsterRegistry.MonsterSpell chosen = options.get(monster.m_9236_().m_213780_().m_188503_(options.size()));
            MonsterActionManager.resolveLairAction(monster, block, chosen, target);
            return;
        }
    }
}
