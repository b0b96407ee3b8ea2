// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

/** Keyboard input; the mod uses it for the clipboard, which the stand-in keeps in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }
}
