// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** An entity is taken out of a level. */
public class EntityLeaveLevelEvent extends EntityEvent {
    /**
     * Forge's event also carries the level.
     */
    public EntityLeaveLevelEvent(Entity entity) {
        super(entity);
    }
}
