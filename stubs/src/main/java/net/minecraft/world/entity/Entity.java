// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level: an id, a UUID, a type, a position, a name, a box size, synched data and
 * Forge's persistent data; it saves to and loads from NBT.
 */
public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    /** Stand-in: where it looks, in degrees: yaw (0 south, 90 west) and pitch (90 straight down). */
    public float yRot, xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    /** entityData: the values clients see; each class defines its entries in {@link #m_8097_}. */
    protected final SynchedEntityData f_19804_ = new SynchedEntityData(this);
    private EntityDimensions dimensions;
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
        dimensions = type.dimensions();
    }

    /** defineSynchedData: defines this class's synched entries with their defaults. */
    protected void m_8097_() {
    }

    /** Forge: data that mods keep with the entity; saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** getDimensions: the box size in {@code pose}; the type's size unless a class says otherwise. */
    public EntityDimensions m_6972_(Pose pose) {
        return type.dimensions();
    }

    /** refreshDimensions: takes up the size {@link #m_6972_} now gives. */
    public void m_6210_() {
        // Always asks for the STANDING size, where the game uses the entity's current pose.
        dimensions = m_6972_(Pose.STANDING);
    }

    /** getBbWidth */
    public float m_20205_() {
        return dimensions.width;
    }

    /** getBbHeight */
    public float m_20206_() {
        return dimensions.height;
    }

    /** isInvisibleTo: the stand-in's entities are never invisible. */
    public boolean m_20177_(net.minecraft.world.entity.player.Player player) {
        return false;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        // A new object on each call, where the game hands back the level's shared one.
        return new DamageSources();
    }

    /** hurt: whether the damage was taken; a plain entity takes none. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * saveWithoutId: writes the position ("Pos"), the UUID ("UUID", as text in the stand-in),
     * the persistent data ("ForgeData") and then the class's own data into {@code tag}.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(new DoubleTag(position.f_82479_));
        pos.add(new DoubleTag(position.f_82480_));
        pos.add(new DoubleTag(position.f_82481_));
        tag.m_128365_("Pos", pos);
        // Rotation is not written here, unlike the game, so yaw and pitch come back as 0 after a
        // load.
        tag.m_128359_("UUID", uuid.toString());
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load: reads back what {@link #m_20240_} wrote. */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) {
            // The saved coordinates are taken as they are, without the game's range clamp or its
            // check for numbers that are not finite.
            m_6034_(number(pos.get(0)), number(pos.get(1)), number(pos.get(2)));
        }
        if (!tag.m_128461_("UUID").isEmpty()) uuid = UUID.fromString(tag.m_128461_("UUID"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    private static double number(Tag tag) {
        return ((NumericTag) tag).asDouble();
    }

    /** addAdditionalSaveData: the class's own data. */
    protected void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData: the class's own data. */
    protected void m_7378_(CompoundTag tag) {
    }

    /** fireImmune */
    public boolean m_5825_() {
        return false;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return level;
    }

    /** getServer */
    @Nullable
    public net.minecraft.server.MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    @Nullable
    public net.minecraft.server.MinecraftServer getServer() {
        return m_20194_();
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** getStringUUID */
    public String m_20149_() {
        return uuid.toString();
    }

    public String getStringUUID() {
        return m_20149_();
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX */
    public double m_20185_() {
        return position.f_82479_;
    }

    /** getY */
    public double m_20186_() {
        return position.f_82480_;
    }

    /** getZ */
    public double m_20189_() {
        return position.f_82481_;
    }

    /** blockPosition */
    public net.minecraft.core.BlockPos m_20183_() {
        return net.minecraft.core.BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public net.minecraft.core.BlockPos blockPosition() {
        return m_20183_();
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** getDirection: the horizontal direction it faces. */
    public net.minecraft.core.Direction m_6350_() {
        return net.minecraft.core.Direction.m_122364_(yRot);
    }

    /**
     * pick: the first block that is not air along its look from the eyes (at 0.85 of its height),
     * within {@code range} blocks; a miss otherwise. The stand-in steps along the ray in small
     * steps and has no fluids.
     */
    public net.minecraft.world.phys.HitResult m_19907_(double range, float partialTick, boolean fluids) {
        // partialTick is ignored: the ray starts from the current position, with no blending
        // between ticks as the game does.
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        double eyeY = position.f_82480_ + m_20206_() * 0.85;
        for (double t = 0; t <= range; t += 0.05) {
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.m_274561_(position.f_82479_ + dx * t,
                    eyeY + dy * t, position.f_82481_ + dz * t);
            if (!level.m_8055_(at).m_60795_()) return new net.minecraft.world.phys.BlockHitResult(
                    net.minecraft.world.phys.HitResult.Type.BLOCK, at);
        }
        return new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.HitResult.Type.MISS,
                net.minecraft.core.BlockPos.m_274561_(position.f_82479_ + dx * range, eyeY + dy * range,
                        position.f_82481_ + dz * range));
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** setPos */
    public void m_20219_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** getBoundingBox: its box at its position, centred on x and z. */
    public net.minecraft.world.phys.AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new net.minecraft.world.phys.AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w,
                position.f_82479_ + w, position.f_82480_ + m_20206_(), position.f_82481_ + w);
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 to) {
        return position.m_82557_(to);
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** getLookAngle: the unit vector it faces (as {@link #m_19907_} looks). */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** getEyePosition: its eyes, at 85% of its height. */
    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, position.f_82480_ + m_20206_() * 0.85, position.f_82481_);
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    /** getVehicle: the stand-in has nothing to ride. */
    @Nullable
    public Entity m_20202_() {
        return null;
    }

    /** stopRiding: nothing to get off in the stand-in. */
    public void m_8127_() {
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** setDeltaMovement: the stand-in's entities move only when moved, so the motion is dropped. */
    public void m_20256_(Vec3 motion) {
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) position.m_82554_(other.position);
    }

    /** getName: the type's name. */
    public Component m_7755_() {
        return type.m_20676_();
    }

    public Component getName() {
        return m_7755_();
    }

    /** getDisplayName: the name, hovering shows the entity. */
    public Component m_5446_() {
        // No team colour or prefix is added here, which the game applies to an entity on a
        // scoreboard team.
        return m_7755_().m_6881_().m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.SHOW_ENTITY,
                new HoverEvent.EntityTooltipInfo(type, uuid, m_7755_()))).withInsertion(m_20149_()));
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    /** sendSystemMessage: only players show it. */
    public void m_213846_(Component message) {
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    /** Stand-in: one game tick of this entity. */
    public void tick() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", " + position + "]";
    }
}
