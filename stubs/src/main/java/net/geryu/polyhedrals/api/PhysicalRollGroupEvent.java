// Stand-in for the Polyhedrals API, written for this project from how its code calls it; not the real mod.
package net.geryu.polyhedrals.api;

import java.util.List;
import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus when every die of a thrown group has landed. */
public class PhysicalRollGroupEvent extends Event {
    /** The faces of the dice kept and the group's total. */
    public record Result(List<Integer> rolls, int total) { }

    private final UUID groupId;
    private final Result result;

    public PhysicalRollGroupEvent(UUID groupId, Result result) {
        this.groupId = groupId;
        this.result = result;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public Result getResult() {
        return result;
    }
}
