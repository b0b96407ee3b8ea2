package net.veldavia.dndsheets.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

/**
 * Marks a screen that knows which screen it was opened from.
 */
public interface NavParent {
	/** The screen this one was opened from, or null if there is none. */
	@Nullable
	Screen parentScreen();
}
