/*
 * A searchable list of every registered block, one row per block, labelled with its id. Clicking a
 * row passes the id to the callback and then shows the parent screen again.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.util.function.Consumer;

import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Picks a block of the game by its id, with a search box. The pick goes to the callback first,
 * then the parent comes back, so the parent's rebuilt widgets already show it.
 */
public class BlockPickerScreen extends ListPickerScreen {
    private final Consumer<ResourceLocation> onPick;

    /**
     * Private, so the screen is only shown through open.
     */
    private BlockPickerScreen(Screen parent, Consumer<ResourceLocation> onPick) {
        super(Component.m_237115_("gui.dndsheets.block_picker.title"), parent);
        this.onPick = onPick;
    }

    /**
     * Replaces the current screen; the parent is what a pick or the list's own back action returns
     * to.
     */
    public static void open(Screen parent, Consumer<ResourceLocation> onPick) {
        Minecraft.m_91087_().m_91152_(new BlockPickerScreen(parent, onPick));
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected void buildRows() {
        // The rows follow the registry's iteration order, and every block gets one, air included
        // if registered.
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            // Each row captures its own id, so the callback receives the clicked block's id.
            addRow(Component.m_237113_(id.toString()), b -> {
                onPick.accept(id);
                Minecraft.m_91087_().m_91152_(parentScreen());
            });
        }
    }
}
