// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The attributes each living entity type starts with: the vanilla types here, the mods' types
 * as EntityAttributeCreationEvent collected them when the game started.
 */
public final class DefaultAttributes {
    private static final AttributeSupplier LIVING = living().m_22265_();
    private static final Map<EntityType<?>, AttributeSupplier> VANILLA = new HashMap<>();
    private static volatile Map<EntityType<?>, AttributeSupplier> modded = Map.of();

    static {
        VANILLA.put(EntityType.f_20501_, living()
                .m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0)
                .m_22265_());
        VANILLA.put(EntityType.f_20510_, living().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
        VANILLA.put(EntityType.f_20529_, LIVING);
        VANILLA.put(EntityType.f_20532_, living()
                .m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22281_, 1.0).m_22265_());
    }

    /** Stand-in: what every living entity has: maximum health 20, speed and armor. */
    public static AttributeSupplier.Builder living() {
        // This has fewer attributes than Minecraft's living entities, with no knockback resistance
        // and no armor toughness.
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.defaultValue())
                .m_22268_(Attributes.f_22284_, 0.0);
    }

    /** Stand-in: the attributes {@code type} starts with; a type nobody gave any gets the living ones. */
    public static AttributeSupplier supplierFor(EntityType<?> type) {
        AttributeSupplier supplier = modded.get(type);
        if (supplier == null) supplier = VANILLA.get(type);
        return supplier != null ? supplier : LIVING;
    }

    /** Stand-in: the mods' attribute table, as the game start collected it. */
    public static void setModded(Map<EntityType<? extends LivingEntity>, AttributeSupplier> table) {
        modded = Map.copyOf(table);
    }
}
