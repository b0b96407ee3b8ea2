/*
 * Keeps the client's static copy of the last roster the server sent. apply replaces it all at
 * once, and the HUD reads it through roster, active and rowOf.
 */
package net.veldavia.dndsheets.client;

import java.util.List;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.network.TurnStateMessage;

/** The client's copy of the turn order, as the last {@link TurnStateMessage} gave it. */
public final class TurnHudState {
    /**
     * Starts empty, so the client shows no combat until the first message arrives.
     */
    private static List<TurnStateMessage.RosterRow> rows = List.of();

    private TurnHudState() {
    }

    /** Takes the roster the server sent; an empty one means no combat. */
    public static void apply(List<TurnStateMessage.RosterRow> roster) {
        // Copied so later changes to the message's list cannot reach this state. List.copyOf also
        // rejects null rows.
        rows = List.copyOf(roster);
    }

    /** The roster, in turn order; empty when no combat runs. */
    public static List<TurnStateMessage.RosterRow> roster() {
        return rows;
    }

    /** Whether a turn order is running. */
    public static boolean active() {
        return !rows.isEmpty();
    }

    /** The roster row of the entity with this id, or null. */
    @Nullable
    public static TurnStateMessage.RosterRow rowOf(int entityId) {
        // Returns the first row with a matching id.
        for (TurnStateMessage.RosterRow row : rows) {
            if (row.entityId() == entityId) return row;
        }
        return null;
    }
}
