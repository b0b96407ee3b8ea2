// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * An item stack lying on the ground ({@code /summon minecraft:item x y z {Item:{id:"...",Count:1b}}});
 * a player who touches it picks it up, unless {@link EntityItemPickupEvent} is cancelled.
 */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** getItem */
    public ItemStack m_32055_() {
        return item;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }

    @Override
    public void tick() {
        // Unlike Minecraft, the item never ages or despawns and has no pickup delay.
        if (level.f_46443_ || item.m_41619_()) return;
        for (Player player : level.m_6907_()) {
            if (!player.m_20191_().m_82381_(m_20191_())) continue;
            if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return;
            // The whole stack is taken or none of it is, while Minecraft's inventory can take part
            // of a stack and leave the rest on the ground.
            if (player.m_150109_().m_36054_(item)) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, item));
                m_146870_();
            }
            return;
        }
    }
}
