// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

/** The game's registries. */
public class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    /** Stand-in: every vanilla ("minecraft:") sound id is known, as in the game; mods register their own. */
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>() {
        @Override
        public SoundEvent m_7745_(net.minecraft.resources.ResourceLocation key) {
            SoundEvent sound = super.m_7745_(key);
            if (sound != null || key == null || !key.m_135827_().equals("minecraft")) return sound;
            // Any minecraft: id is accepted and added on first lookup, even one the game has no
            // sound for, where Minecraft's registry gives null.
            return register(key, SoundEvent.createVariableRangeEvent(key));
        }
    };
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = new Registry<>();
    /** BLOCK: an unknown id gives air, as in the game. */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ =
            new Registry<>(new net.minecraft.resources.ResourceLocation("minecraft", "air"));

    /** ITEM: an unknown id gives air, as in the game. */
    public static final Registry<net.minecraft.world.item.Item> f_257033_ =
            new Registry<>(new net.minecraft.resources.ResourceLocation("minecraft", "air"));

    static {
        net.minecraft.world.level.block.Blocks.init();
        net.minecraft.world.item.Items.init();
    }
}
