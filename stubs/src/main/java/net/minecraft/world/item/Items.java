// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The items of the stand-in game, registered by id: what the mod's tagged items and weapons are made from. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air");
    /** ARROW */
    public static final Item f_42412_ = register("arrow");

    static {
        // Only these few items exist, and any other id is unregistered here.
        for (String id : List.of("stick", "iron_sword", "bow")) register(id);
    }

    /** Stand-in: makes sure every item above is registered. */
    public static void init() {
    }

    private static Item register(String id) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), new Item());
    }
}
