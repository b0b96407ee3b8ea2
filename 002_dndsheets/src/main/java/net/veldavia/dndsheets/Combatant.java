package net.veldavia.dndsheets;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.entity.MonsterModelEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The rules view of a creature: a mob that carries a registered stat block, or a monster-model
 * entity. Each call to {@link #of} builds a fresh view; the hit points live on the entity and are
 * its vanilla health.
 */
public final class Combatant {
    private final LivingEntity entity;
    private final MonsterRegistry.MonsterStatBlock block;

    private Combatant(LivingEntity entity, MonsterRegistry.MonsterStatBlock block) {
        this.entity = entity;
        this.block = block;
    }

    /** The creature's view, or null for anything outside the rules (a plain mob, an id no pack has). */
    @Nullable
    public static Combatant of(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return null;
        String id = MonsterRegistry.monsterIdOf(entity);
        MonsterRegistry.MonsterStatBlock block = id != null ? MonsterRegistry.get(id)
                : entity instanceof MonsterModelEntity ? MonsterRegistry.statBlockOf(entity) : null;
        return block == null ? null : new Combatant(living, block);
    }

    /** The character sheet id an NPC or player is bound to, or null. */
    @Nullable
    public static String characterIdOf(Entity entity) {
        String id = entity.getPersistentData().m_128469_("dndsheets").m_128461_("characterId");
        return id.isEmpty() ? null : id;
    }

    public LivingEntity entity() {
        return entity;
    }

    /** The stat block of a creature. */
    public MonsterRegistry.MonsterStatBlock statBlock() {
        return block;
    }

    public int armorClass() {
        return block.ac();
    }

    public int maxHp() {
        return Math.round(entity.m_21233_());
    }

    public int currentHp() {
        return (int) Math.ceil(entity.m_21223_());
    }

    public boolean hasCondition(Condition condition) {
        return TurnManager.hasEffect(entity, condition.label());
    }

    /** Takes {@code amount} untyped damage; returns what was taken. */
    public int takeDamage(int amount) {
        return takeDamage(amount, null);
    }

    /**
     * Takes {@code amount} damage of {@code damageType}: none when immune, half (rounded down)
     * when resistant, double when vulnerable. Returns what was taken; the turn HUD refreshes.
     */
    public int takeDamage(int amount, @Nullable String damageType) {
        String affinity = damageType == null ? null : block.damageAffinities().get(damageType);
        int taken = "immune".equals(affinity) ? 0
                : "resistant".equals(affinity) ? amount / 2
                : "vulnerable".equals(affinity) ? amount * 2 : amount;
        if (taken <= 0) return 0;
        if (currentHp() - taken <= 0) {
            entity.m_6074_();
        } else {
            entity.m_21153_(entity.m_21223_() - taken);
        }
        TurnManager.hudRefresh();
        return taken;
    }
}
