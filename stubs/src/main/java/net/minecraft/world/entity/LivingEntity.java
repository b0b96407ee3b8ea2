// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * An entity with attributes (those its type was given) and health, which starts at and is capped
 * by its MAX_HEALTH attribute.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private float health;
    private float absorption;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.supplierFor(type).createInstances();
        health = m_21233_();
    }

    /** getAttribute: this entity's instance of {@code attribute}, or null when it has none. */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return m_21051_(attribute);
    }

    /** getAttributeValue: the value with its modifiers; the entity must have the attribute. */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    /** setItemSlot (armour slots): the change is told as the game tells it; nothing reads worn items, so none are kept. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, stack));
    }

    /** getMainHandItem: a mob holds nothing in the stand-in. */
    public net.minecraft.world.item.ItemStack m_21205_() {
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    /** getOffhandItem: nothing is held in the off hand in the stand-in. */
    public net.minecraft.world.item.ItemStack m_21206_() {
        return net.minecraft.world.item.ItemStack.f_41583_;
    }

    /**
     * hasLineOfSight: no block that is not air stands between the eyes (at 0.85 of the height) of
     * this entity and of the other; the stand-in steps along the line in small steps.
     */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        net.minecraft.world.phys.Vec3 from = m_146892_(), to = other.m_146892_();
        double length = from.m_82554_(to);
        for (double t = 0; t < length; t += 0.05) {
            double k = t / length;
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.m_274561_(
                    from.f_82479_ + (to.f_82479_ - from.f_82479_) * k, from.f_82480_ + (to.f_82480_ - from.f_82480_) * k,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * k);
            // Any block that is not air blocks sight here, even one with no collision box such as
            // tall grass, which the game looks through.
            if (!m_9236_().m_8055_(at).m_60795_()) return false;
        }
        return true;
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

    /** getMaxHealth: the MAX_HEALTH attribute's value. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float getMaxHealth() {
        return m_21233_();
    }

    /** isDeadOrDying: health is down to 0. */
    public boolean m_21224_() {
        return health <= 0;
    }

    public boolean isDeadOrDying() {
        return m_21224_();
    }

    /** getMobType: the group of this entity; undead, arthropods and illagers say so. */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /** isBaby */
    public boolean m_6162_() {
        return false;
    }

    /**
     * hurt: on the server, a living entity that is not dead loses {@code amount}, from its
     * absorption first, then from its health; LivingAttackEvent may cancel it first.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (level.f_46443_ || m_213877_() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // No armour, resistance, shield or hurt cooldown applies, and the game's LivingDamageEvent
        // is not posted: the event's amount comes straight off absorption, then health.
        float absorbed = Math.min(absorption, event.getAmount());
        absorption -= absorbed;
        m_21153_(health - (event.getAmount() - absorbed));
        if (m_21224_()) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        return true;
    }

    /** getAbsorptionAmount: extra hearts that take damage before health. */
    public float m_6103_() {
        return absorption;
    }

    public float getAbsorptionAmount() {
        return m_6103_();
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0, amount);
    }

    /** kill: health drops to 0, whatever the armor. */
    public void m_6074_() {
        if (m_21224_()) return;
        // Health is set to 0 directly, so LivingAttackEvent and LivingHurtEvent are not posted and
        // cannot cancel it, unlike the game, whose kill is a hurt with the genericKill source.
        m_21153_(0);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, new DamageSource("genericKill", null)));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /** addAdditionalSaveData: the health, as "Health". */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Absorption is not saved, unlike the game's AbsorptionAmount, so it is 0 after a load.
        tag.m_128365_("Health", new FloatTag(health));
    }

    /** readAdditionalSaveData */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.get("Health") instanceof NumericTag saved) m_21153_(saved.asFloat());
    }
}
