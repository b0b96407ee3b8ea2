// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus after registration: mods give their living entity types their attributes. */
public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> table;

    /** Stand-in: the event fills {@code table}. */
    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> table) {
        this.table = table;
    }

    /** Gives {@code type} its attributes; each type is given them once. */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (table.putIfAbsent(type, supplier) != null) {
            throw new IllegalStateException("Duplicate attribute registration for " + type);
        }
    }
}
