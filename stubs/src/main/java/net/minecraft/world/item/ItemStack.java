// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** Some of an item, with an optional tag and an optional custom name. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private Component customName;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** of: the stack saved as {@code {id:"minecraft:bow",Count:1b,tag:{...}}}; empty for an unknown id. */
    public static ItemStack m_41712_(CompoundTag saved) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(saved.m_128461_("id"));
        if (id == null || !net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7804_(id)) return f_41583_;
        Item item = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(id);
        // A missing Count gives 1 here, while Minecraft reads 0, which is an empty stack.
        ItemStack stack = new ItemStack(item, saved.m_128441_("Count") ? saved.m_128445_("Count") : 1);
        if (saved.m_128441_("tag")) stack.m_41751_(saved.m_128469_("tag"));
        return stack;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getHoverName: the custom name, else the item's name. */
    public Component m_41786_() {
        return customName != null ? customName : Component.m_237115_(m_41720_().m_5524_());
    }

    /** setHoverName */
    public ItemStack m_41714_(@Nullable Component name) {
        // The name is kept apart from the tag, unlike Minecraft, which stores it under
        // display.Name in the tag, so the tag here never holds it.
        customName = name;
        return this;
    }

    /** shrink */
    public void m_41774_(int by) {
        if (this != f_41583_) count -= by;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}
