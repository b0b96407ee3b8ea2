/*
 * Lists every registered item except air as a searchable row showing its translated name and id. A
 * click returns to the screen the picker was opened over, then passes the chosen id to the
 * caller's consumer.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Picks an item from the item registry (air left out), listed by name with its id. The pick brings back the
 * screen this was opened over, then hands the item id on.
 */
public class ItemPickerScreen extends ListPickerScreen {
    private final Consumer<String> onPick;

    private ItemPickerScreen(Consumer<String> onPick, Screen parent) {
        super(Component.m_237115_("gui.dndsheets.item_picker.title"), parent);
        this.onPick = onPick;
    }

    /** Opens the picker over the current screen; {@code onPick} gets the item id. */
    public static void open(Consumer<String> onPick) {
        Minecraft mc = Minecraft.m_91087_();
        // The screen shown at the time becomes the parent, both for a pick and for escape.
        mc.m_91152_(new ItemPickerScreen(onPick, mc.f_91080_));
    }

    @Override
    protected void buildRows() {
        for (Item item : BuiltInRegistries.f_257033_) {
            // Air is no item to pick.
            if (item == Items.f_41852_) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // A label reads as the name followed by the id in brackets; search matches either
            // part.
            addRow(Component.m_237115_(item.m_5524_()).m_130946_(" (" + id + ")"), b -> {
                // The parent is restored first, so a screen the consumer opens is not replaced by
                // it.
                Minecraft.m_91087_().m_91152_(parentScreen());
                onPick.accept(id.toString());
            });
        }
    }

    @Override
    protected boolean searchable() {
        return true;
    }
}
