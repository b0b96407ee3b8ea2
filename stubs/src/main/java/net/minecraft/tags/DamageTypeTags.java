// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;

/** Groups of damage kinds. */
public final class DamageTypeTags {
    /** Damage that nothing can stop: falling out of the world, /kill. */
    public static final TagKey<DamageSource> BYPASSES_INVULNERABILITY = new TagKey<>(Set.of("outOfWorld", "genericKill"));
}
