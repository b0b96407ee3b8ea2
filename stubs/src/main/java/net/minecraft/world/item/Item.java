// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of item; its id is its key in the item registry. */
public class Item {
    /** getDescription: its name. */
    public net.minecraft.network.chat.Component m_41466_() {
        return net.minecraft.network.chat.Component.m_237115_(m_5524_());
    }

    /** getDescriptionId: "item.<namespace>.<path>". */
    public String m_5524_() {
        var id = BuiltInRegistries.f_257033_.m_7981_(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }
}
