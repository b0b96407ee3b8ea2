// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something drawn each frame. The game calls the SRG name, which calls the Mojang one. */
public interface Renderable {
    /** render */
    default void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
    }

    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
