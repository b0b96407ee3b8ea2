// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Keys and their codes, numbered as GLFW numbers them. */
public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52,
            KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;
    public static final int KEY_A = 65, KEY_B = 66, KEY_C = 67, KEY_D = 68, KEY_E = 69, KEY_F = 70,
            KEY_G = 71, KEY_H = 72, KEY_I = 73, KEY_J = 74, KEY_K = 75, KEY_L = 76, KEY_M = 77,
            KEY_N = 78, KEY_O = 79, KEY_P = 80, KEY_Q = 81, KEY_R = 82, KEY_S = 83, KEY_T = 84,
            KEY_U = 85, KEY_V = 86, KEY_W = 87, KEY_X = 88, KEY_Y = 89, KEY_Z = 90;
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
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;

    /** The key of nothing: an unbound mapping holds it. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** The key a key event names: by key code, or by scan code when the code is -1. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** How a key is numbered. */
    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key: its numbering and code. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key's id, e.g. key.keyboard.enter. */
        public String getName() {
            return type.prefix + "." + (type == Type.KEYSYM ? keyName(value) : String.valueOf(value));
        }

        /** The key as the controls screen shows it, e.g. "Enter" or "X". */
        public Component getDisplayName() {
            return Component.literal(type == Type.KEYSYM ? displayName(value)
                    : type == Type.MOUSE ? "Button " + (value + 1) : "Scancode " + value);
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    private static String keyName(int code) {
        String display = displayName(code);
        return code == -1 ? "unknown" : display.toLowerCase(Locale.ROOT).replace(" arrow", "").replace(' ', '.');
    }

    private static String displayName(int code) {
        if (code >= KEY_A && code <= KEY_Z) return String.valueOf((char) code);
        if (code >= KEY_0 && code <= KEY_9) return String.valueOf((char) code);
        if (code >= KEY_F1 && code < KEY_F1 + 25) return "F" + (code - KEY_F1 + 1);
        return switch (code) {
            case -1 -> "Not Bound";
            case KEY_SPACE -> "Space";
            case KEY_ESCAPE -> "Escape";
            case KEY_RETURN -> "Enter";
            case KEY_TAB -> "Tab";
            case KEY_BACKSPACE -> "Backspace";
            case KEY_INSERT -> "Insert";
            case KEY_DELETE -> "Delete";
            case KEY_RIGHT -> "Right Arrow";
            case KEY_LEFT -> "Left Arrow";
            case KEY_DOWN -> "Down Arrow";
            case KEY_UP -> "Up Arrow";
            case KEY_PAGEUP -> "Page Up";
            case KEY_PAGEDOWN -> "Page Down";
            case KEY_HOME -> "Home";
            case KEY_END -> "End";
            case KEY_NUMPADENTER -> "Keypad Enter";
            case KEY_LSHIFT -> "Left Shift";
            case KEY_LCONTROL -> "Left Control";
            case KEY_LALT -> "Left Alt";
            case KEY_RSHIFT -> "Right Shift";
            case KEY_RCONTROL -> "Right Control";
            case KEY_RALT -> "Right Alt";
            default -> "Key " + code;
        };
    }
}
