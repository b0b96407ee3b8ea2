// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with AI. */
public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** createMobAttributes: the attributes every mob has, to add to. */
    public static AttributeSupplier.Builder m_21552_() {
        // Unlike Minecraft, this adds nothing to the living attributes, so there is no follow
        // range and no attack knockback.
        return DefaultAttributes.living();
    }

    /** setTarget: the mob goes for {@code target} (null: nobody), unless a listener cancels the change (the stand-in's mobs attack no one). */
    public void m_6710_(@Nullable LivingEntity target) {
        // This only posts the event and ignores its result. Minecraft stores the new target unless
        // a listener cancels, but here no target is ever kept.
        MinecraftForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** Stand-in: a mob with AI walks where its navigation leads. */
    @Override
    public void tick() {
        if (!noAi) navigation.tick();
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** isNoAi */
    public boolean m_21525_() {
        return noAi;
    }

    /** setPersistenceRequired: the mob is never despawned. */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** setBaby: a mob that has no young ignores it. */
    public void m_6863_(boolean baby) {
    }

    /** addAdditionalSaveData: also "NoAI" and "PersistenceRequired". */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    /** readAdditionalSaveData */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
