// Stand-in for the Curios API, written for this project from how its code calls it; not the real mod.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** An item went into or out of one of an entity's Curios slots. */
public class CurioChangeEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack to;

    /**
     * Unlike the Curios event, this stub keeps no slot identifier, index or previous stack.
     */
    public CurioChangeEvent(LivingEntity entity, ItemStack to) {
        this.entity = entity;
        this.to = to;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public ItemStack getTo() {
        return to;
    }
}
