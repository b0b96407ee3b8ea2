// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** A living entity is about to heal; cancelling stops it. The stand-in heals nothing by itself. */
@Cancelable
public class LivingHealEvent extends Event {
    private final LivingEntity entity;

    /**
     * Takes no heal amount, unlike Forge, whose event carries one through getAmount and setAmount.
     */
    public LivingHealEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
