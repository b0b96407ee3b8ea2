// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/**
 * A named action bound to a key, in a category. Presses are counted until consumed; the mapping
 * also knows whether its key is held.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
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

    /** Stand-in: every mapping made so far. */
    public static Collection<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableCollection(new java.util.ArrayList<>(ALL.values()));
        }
    }

    /** Lets go of every mapping's key, as opening a screen does. */
    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.setDown(false);
    }

    /** consumeClick: true once for each press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean consumeClick() {
        return m_90859_();
    }

    /** isDown: whether the key is held. */
    public boolean m_90857_() {
        return isDown;
    }

    public boolean isDown() {
        return m_90857_();
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** Stand-in: one press of the key (counted, and held until released). */
    public void press() {
        clickCount++;
        isDown = true;
    }

    /** getName: the translation key naming the action. */
    public String m_90860_() {
        return name;
    }

    public String getName() {
        return m_90860_();
    }

    /** getCategory: the translation key of the controls section. */
    public String m_90858_() {
        return category;
    }

    public String getCategory() {
        return m_90858_();
    }

    /** isUnbound */
    public boolean m_90862_() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isUnbound() {
        return m_90862_();
    }

    /** getTranslatedKeyMessage: the bound key's name, e.g. "H". */
    public Component m_90863_() {
        return key.getDisplayName();
    }

    public Component getTranslatedKeyMessage() {
        return m_90863_();
    }

    /** matches: whether a key event (key code, or scan code when the code is -1) is this binding. */
    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return m_90832_(keyCode, scanCode);
    }

    public InputConstants.Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + " = " + key + "]";
    }
}
