// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

/** The game's registries. */
public class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = new Registry<>();
    /** BLOCK */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = new Registry<>();

    /** ITEM */
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = new Registry<>();

    static {
        net.minecraft.world.level.block.Blocks.init();
        net.minecraft.world.item.Items.init();
    }
}
