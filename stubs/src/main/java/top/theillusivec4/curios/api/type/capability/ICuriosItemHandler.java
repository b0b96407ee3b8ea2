// Stand-in for the Curios API, written for this project from how its code calls it; not the real mod.
package top.theillusivec4.curios.api.type.capability;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/** One entity's Curios slots; the stand-in gives every entity four: two rings, a necklace and a belt. */
public class ICuriosItemHandler {
    private static final List<String> SLOT_TYPES = List.of("ring", "ring", "necklace", "belt");
    private final LivingEntity wearer;
    private final ItemStack[] slots = new ItemStack[4];

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    public IItemHandlerModifiable getEquippedCurios() {
        return new IItemHandlerModifiable() {
            @Override
            public int getSlots() {
                return slots.length;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return slots[slot];
            }
        };
    }

    /** Stand-in: the slot that is the {@code index}th of its type, or -1 when there is none. */
    public static int slotOf(String type, int index) {
        for (int slot = 0; slot < SLOT_TYPES.size(); slot++) {
            if (SLOT_TYPES.get(slot).equals(type) && index-- == 0) return slot;
        }
        return -1;
    }

    /** Stand-in: puts {@code stack} into a slot, as the Curios screen does, and posts {@link CurioChangeEvent}. */
    public void equip(int slot, ItemStack stack) {
        // This stub posts on every call, even when the stack is unchanged; Curios posts this event
        // from its tick only when a slot's stack changes.
        slots[slot] = stack;
        MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(wearer, stack));
    }
}
