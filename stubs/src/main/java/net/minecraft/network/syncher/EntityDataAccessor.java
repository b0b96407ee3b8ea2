// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network.syncher;

/** The key of one synched entry: its id within the entity's class tree and its kind. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        // The serializer is dropped, unlike Minecraft's, which keeps it.
        this.id = id;
    }

    /** Stand-in: the id of the entry. */
    public int id() {
        return id;
    }
}
