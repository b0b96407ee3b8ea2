// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

/** The HUD as Forge hands it to overlays. */
public class ForgeGui extends Gui {
}
