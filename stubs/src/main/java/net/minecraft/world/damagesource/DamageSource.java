// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Where damage comes from: its kind and, if any, the entity that caused it. */
public class DamageSource {
    private final String kind;
    @Nullable
    private final Entity entity;

    /** Stand-in: damage of {@code kind} (e.g. "generic"), caused by {@code entity} or by nothing. */
    public DamageSource(String kind, @Nullable Entity entity) {
        this.kind = kind;
        this.entity = entity;
    }

    /** getEntity: the entity that caused the damage, or null. */
    @Nullable
    public Entity m_7639_() {
        return entity;
    }

    /** Whether this kind of damage is in the tag. */
    public boolean is(net.minecraft.tags.TagKey<DamageSource> tag) {
        return tag.contains(kind);
    }
}
