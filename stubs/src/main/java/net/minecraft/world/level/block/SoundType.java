// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a block: one kind here, named after the block. */
public class SoundType {
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(ResourceLocation block) {
        // Sounds are named from the block's own id, while Minecraft's types are shared, e.g.
        // block.wood.break.
        breakSound = SoundEvent.createVariableRangeEvent(new ResourceLocation(block.m_135827_(), "block." + block.m_135815_() + ".break"));
        placeSound = SoundEvent.createVariableRangeEvent(new ResourceLocation(block.m_135827_(), "block." + block.m_135815_() + ".place"));
    }

    /** getBreakSound */
    public SoundEvent m_56775_() {
        return breakSound;
    }

    /** getPlaceSound */
    public SoundEvent m_56777_() {
        return placeSound;
    }
}
