/*
 * Defines a GeckoLib-animated mob whose looks come from four synced values: model, variant, baby
 * and flying. The values get defaults in m_8097_, change through configure and m_6863_, and are
 * saved to and restored from the entity's NBT. m_6972_ halves the size for babies. The main
 * controller picks its animation from the dead and flying state each time it is asked. play, also
 * called from m_6469_ on damage, fires named one-shot animations on the action controller from the
 * server side only.
 */
package net.veldavia.dndsheets.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Monster body animated with GeckoLib. The synced model, variant, baby and
 * flying flags select how it looks. A main controller loops "idle" or "fly"
 * and holds "death"; an action controller plays the triggered animations
 * "attack" and "hurt" (see {@link #play}).
 */
public class MonsterModelEntity extends PathfinderMob implements GeoEntity {

    public static final String DEFAULT_MODEL = "dragon";
    public static final String DEFAULT_VARIANT = "red";

    /**
     * These accessors are static and shared by every instance, so each one must get a default in
     * m_8097_ before any get or set.
     */
    private static final EntityDataAccessor<String> MODEL = SynchedEntityData
            .m_135353_(MonsterModelEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> VARIANT = SynchedEntityData
            .m_135353_(MonsterModelEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> BABY = SynchedEntityData
            .m_135353_(MonsterModelEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData
            .m_135353_(MonsterModelEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Each entity has its own cache, created from this instance, and getAnimatableInstanceCache
     * hands out that same one.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MonsterModelEntity(EntityType<? extends MonsterModelEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Starts from the Mob default attribute set and overrides two of its attributes, with 20.0 and
     * 0.25.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    /**
     * super runs first, then every accessor gets its starting value, so a new entity is a red
     * dragon that is neither flying nor a baby.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MODEL, DEFAULT_MODEL);
        this.f_19804_.m_135372_(VARIANT, DEFAULT_VARIANT);
        this.f_19804_.m_135372_(FLYING, false);
        this.f_19804_.m_135372_(BABY, false);
    }

    @Override
    public boolean m_6162_() {
        return this.f_19804_.m_135370_(BABY);
    }

    /**
     * Storing the flag alone would leave the old size in place; the call after it recomputes the
     * size, so the halved box from m_6972_ applies.
     */
    @Override
    public void m_6863_(boolean isBaby) {
        this.f_19804_.m_135381_(BABY, isBaby);
        this.m_6210_();
    }

    /**
     * For a baby the size from super is scaled by 0.5, so a 2.0 by 1.0 box becomes 1.0 by 0.5.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.m_6162_() ? super.m_6972_(pose).m_20388_(0.5F) : super.m_6972_(pose);
    }

    /**
     * Only an empty string falls back, so "" gives "dragon", while a blank value such as " " is
     * returned as it is.
     */
    public String getModel() {
        String model = this.f_19804_.m_135370_(MODEL);
        return model.isEmpty() ? DEFAULT_MODEL : model;
    }

    public String getVariant() {
        String variant = this.f_19804_.m_135370_(VARIANT);
        return variant.isEmpty() ? DEFAULT_VARIANT : variant;
    }

    public boolean isFlyingPose() {
        return this.f_19804_.m_135370_(FLYING);
    }

    /** Sets model, variant and flying pose; a null or blank model or variant is left unchanged. */
    public void configure(String model, String variant, boolean flying) {
        // A null or blank model or variant keeps the current value, but flying has no skip case,
        // so every call overwrites it.
        if (model != null && !model.isBlank()) {
            this.f_19804_.m_135381_(MODEL, model);
        }
        if (variant != null && !variant.isBlank()) {
            this.f_19804_.m_135381_(VARIANT, variant);
        }
        this.f_19804_.m_135381_(FLYING, flying);
    }

    /**
     * Triggers a named animation (e.g. "attack", "hurt") on the action
     * controller. Only acts on the server side.
     */
    public static void play(Entity entity, String animation) {
        // Entities of other types and calls on a client level do nothing. The name must match a
        // triggerable animation registered on "action", that is "attack" or "hurt".
        if (entity instanceof MonsterModelEntity monster && !monster.m_9236_().f_46443_) {
            monster.triggerAnim("action", animation);
        }
    }

    /**
     * The raw synced strings are saved, not the fallback from getModel and getVariant, so an empty
     * value is saved as empty.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Model", this.f_19804_.m_135370_(MODEL));
        tag.m_128359_("Variant", this.f_19804_.m_135370_(VARIANT));
        tag.m_128379_("FlyingPose", this.isFlyingPose());
        tag.m_128379_("Baby", this.m_6162_());
    }

    /**
     * A missing key reads as an empty string or false, so configure keeps the current model and
     * variant while flying becomes false. Baby goes through m_6863_ so the size is recomputed.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.configure(tag.m_128461_("Model"), tag.m_128461_("Variant"), tag.m_128471_("FlyingPose"));
        this.m_6863_(tag.m_128471_("Baby"));
    }

    /**
     * "hurt" plays only when the damage was applied and the mob is still alive, so a killing blow
     * leaves the main controller free to show "death".
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && this.m_6084_()) {
            MonsterModelEntity.play(this, "hurt");
        }
        return hurt;
    }

    /**
     * The name "action" must match the one play triggers. "main" blends changes over 5 ticks,
     * while the action controller switches at once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Main controller: "fly" or "idle" in a loop, "death" held once dead.
        controllers.add(new AnimationController<>(this, "main", 5, this::mainAnimation));
        // Action controller: plays nothing on its own, only the triggered
        // "attack" and "hurt" animations.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("attack"))
                .triggerableAnim("hurt", RawAnimation.begin().thenPlay("hurt")));
    }

    /**
     * Death is checked before flying, so a dead flyer holds "death". Otherwise the loop follows
     * the flying flag each time the controller asks.
     */
    private PlayState mainAnimation(AnimationState<MonsterModelEntity> state) {
        if (this.m_21224_()) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("death"));
        }
        return state.setAndContinue(RawAnimation.begin().thenLoop(this.isFlyingPose() ? "fly" : "idle"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
