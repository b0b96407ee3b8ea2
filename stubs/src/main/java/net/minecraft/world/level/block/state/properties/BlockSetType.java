// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A family of doors (oak, iron...): its door sounds. */
public record BlockSetType(SoundEvent f_271141_, SoundEvent f_271502_) {
    /** Stand-in: the family a door block belongs to, named by the door's id. */
    public static BlockSetType of(ResourceLocation door) {
        // Holds only two door sounds; Minecraft's set type also has a name and other sounds.
        return new BlockSetType(
                SoundEvent.createVariableRangeEvent(new ResourceLocation(door.m_135827_(), "block." + door.m_135815_() + ".open")),
                SoundEvent.createVariableRangeEvent(new ResourceLocation(door.m_135827_(), "block." + door.m_135815_() + ".close")));
    }
}
