// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.damagesource;

/** The damage sources of a level. */
public class DamageSources {
    /** generic: damage with no cause. */
    public DamageSource m_269264_() {
        return new DamageSource("generic", null);
    }
}
