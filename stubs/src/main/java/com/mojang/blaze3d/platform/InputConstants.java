// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

/** Keys and their codes, numbered as GLFW numbers them. */
public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_0 = 48;
    public static final int KEY_A = 65, KEY_Z = 90;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_INSERT = 260;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_F1 = 290;
    public static final int KEY_NUMPADENTER = 335;

    /** One key, by its code (-1: none). */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The key as the controls screen shows it, e.g. "Enter" or "X". */
        public Component getDisplayName() {
            return Component.literal(displayName(value));
        }
    }

    /**
     * Names come from this fixed table, unlike the game, which builds them from translation keys
     * and the keyboard layout.
     */
    private static String displayName(int code) {
        if (code >= KEY_A && code <= KEY_Z) return String.valueOf((char) code);
        return switch (code) {
            case KEY_RETURN -> "Enter";
            case KEY_RIGHT -> "Right Arrow";
            case KEY_LEFT -> "Left Arrow";
            case KEY_DOWN -> "Down Arrow";
            case KEY_UP -> "Up Arrow";
            case KEY_PAGEUP -> "Page Up";
            case KEY_PAGEDOWN -> "Page Down";
            default -> "Key " + code;
        };
    }
}
