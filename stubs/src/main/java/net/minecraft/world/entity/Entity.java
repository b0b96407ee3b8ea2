// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Anything in a level: an id, a UUID, a type, a position and a name. */
public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    @Nullable
    private Component customName;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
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

    public int getId() {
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

    public Vec3 position() {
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

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) position.m_82554_(other.position);
    }

    /** getName: the custom name, else the type's name. */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    public Component getName() {
        return m_7755_();
    }

    /** getDisplayName: the name, hovering shows the entity. */
    public Component m_5446_() {
        return m_7755_().m_6881_().m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.SHOW_ENTITY,
                new HoverEvent.EntityTooltipInfo(type, uuid, m_7755_()))).withInsertion(m_20149_()));
    }

    public Component getDisplayName() {
        return m_5446_();
    }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    /** getCustomName */
    @Nullable
    public Component m_7770_() {
        return customName;
    }

    /** hasCustomName */
    public boolean m_8077_() {
        return customName != null;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    public boolean isAlive() {
        return m_6084_();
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
