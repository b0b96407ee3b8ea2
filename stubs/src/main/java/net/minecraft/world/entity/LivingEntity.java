// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with health. */
public class LivingEntity extends Entity {
    private float health;
    private float maxHealth = 20;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = maxHealth;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    public float getHealth() {
        return health;
    }

    /** setHealth: kept between 0 and the maximum. */
    public void m_21153_(float value) {
        health = Math.max(0, Math.min(value, m_21233_()));
    }

    public void setHealth(float value) {
        m_21153_(value);
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    public float getMaxHealth() {
        return m_21233_();
    }

    /** Stand-in: the base maximum health of this entity. */
    public void setBaseMaxHealth(float value) {
        maxHealth = value;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }
}
