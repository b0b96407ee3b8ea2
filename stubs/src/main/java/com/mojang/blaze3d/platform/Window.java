// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.platform;

/** The game window. The stand-in's is a fixed 480 by 270 in GUI-scaled pixels. */
public class Window {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    /** getGuiScaledWidth */
    public int m_85445_() {
        return GUI_WIDTH;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return GUI_HEIGHT;
    }
}
