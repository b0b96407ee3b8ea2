// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.phys;

/** What a look or a shot hit: a block, an entity, or nothing. */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final Type type;
    private final Vec3 location;

    protected HitResult(Type type) {
        this(type, Vec3.f_82478_);
    }

    protected HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    /** getLocation: the point hit. */
    public Vec3 m_82450_() {
        return location;
    }

    /** getType */
    public Type m_6662_() {
        return type;
    }
}
