// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the project plays, named here by how its callers use them. */
public class SoundEvents {
    /** the dungeon logic's "roar" */
    public static final SoundEvent f_12363_ = of("logic.roar");
    /** the dungeon logic's "door_heavy" */
    public static final SoundEvent f_12056_ = of("logic.door_heavy");
    /** the dungeon logic's "bell" */
    public static final SoundEvent f_11699_ = of("logic.bell");
    /** the dungeon logic's "thunder" */
    public static final SoundEvent f_12090_ = of("logic.thunder");
    /** the dungeon logic's "cave" */
    public static final Holder<SoundEvent> f_11689_ = new Holder<>(of("logic.cave"));
    /** the dungeon logic's "fail" */
    public static final SoundEvent f_12507_ = of("logic.fail");
    /** the dungeon logic's "ok" */
    public static final SoundEvent f_12275_ = of("logic.ok");
    /** the dungeon logic's default sound */
    public static final SoundEvent f_12049_ = of("logic.default");
    /** a fence gate opens */
    public static final SoundEvent f_11873_ = of("block.fence_gate.open");
    /** a fence gate closes */
    public static final SoundEvent f_11872_ = of("block.fence_gate.close");
    /** an iron door opens */
    public static final SoundEvent f_12012_ = of("block.iron_door.open");
    /** an iron door closes */
    public static final SoundEvent f_12011_ = of("block.iron_door.close");
    /** a wooden trapdoor opens */
    public static final SoundEvent f_12629_ = of("block.wooden_trapdoor.open");
    /** a wooden trapdoor closes */
    public static final SoundEvent f_12628_ = of("block.wooden_trapdoor.close");

    /**
     * Unlike the game, this does not register the sound in the sound-event registry, and the
     * logic.* paths are this stub's own ids, not game sounds.
     */
    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(new ResourceLocation("minecraft", path));
    }
}
