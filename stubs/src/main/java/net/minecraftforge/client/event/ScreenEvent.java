// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

/** An event about a screen. */
public abstract class ScreenEvent extends Event {
    /**
     * This stub discards the screen; Forge keeps it for getScreen().
     */
    protected ScreenEvent(Screen screen) {
    }

    /** The screen is being replaced or closed (posted before it is told it was removed). */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }
}
