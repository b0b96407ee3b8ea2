// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/**
 * A named action bound to a key, in a category. Presses are counted until consumed.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(keyCode);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Stand-in: every mapping made so far, by name. */
    @Nullable
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** consumeClick: true once for each press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Stand-in: one press of the key (counted). */
    public void press() {
        clickCount++;
    }

    /** getName: the translation key naming the action. */
    public String m_90860_() {
        return name;
    }

    /** getCategory: the translation key of the controls section. */
    public String m_90858_() {
        return category;
    }

    /** isUnbound */
    public boolean m_90862_() {
        return key.getValue() == -1;
    }

    /** getTranslatedKeyMessage: the bound key's name, e.g. "H". */
    public Component m_90863_() {
        return key.getDisplayName();
    }

    /** matches: whether a key event (by key code) is this binding. */
    public boolean m_90832_(int keyCode, int scanCode) {
        // The scan code is ignored here, so an event with key code -1 never matches; the game's
        // matches compares scan codes in that case.
        return keyCode != -1 && key.getValue() == keyCode;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
