package net.veldavia.dndsheets.client.gui;

import java.util.Locale;

import net.minecraft.client.resources.language.I18n;

/**
 * Display-side translation for closed option sets. The stored data is a
 * key; these map a key to a localized word through
 * {@code gui.dndsheets.option.<key>}, so dropdowns can show a translated list
 * while the underlying value stays the same for any locale.
 */
public final class OptionLabels {
    private OptionLabels() {
    }

    /** Localized label for {@code code}, or {@code code} unchanged when untranslated. */
    public static String of(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        // Lower-cases the code and turns spaces into underscores, e.g. "Light Armor" ->
        // gui.dndsheets.option.light_armor.
        String key = "gui.dndsheets.option." + code.toLowerCase(Locale.ROOT).replace(' ', '_');
        // The fallback is the original code, not the normalized key text.
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : code;
    }

    /** The localized mirror of a values array (1:1 by index), for display dropdowns. */
    public static String[] of(String[] codes) {
        // Labels line up index for index with codes; null or empty codes become "".
        String[] labels = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            labels[i] = of(codes[i]);
        }
        return labels;
    }

    /**
     * The player-facing name of a content entry, read from the language
     * entries ({@code content.dndsheets.<kind>.<id path>}). Falls back to the
     * bare id when the entry is absent.
     */
    public static String contentName(String kind, String id) {
        if (id == null) {
            return "";
        }
        // Drops everything up to the first colon, e.g. "dndsheets:fireball" -> "fireball". The
        // fallback still returns the full id with its namespace.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String key = "content.dndsheets." + kind + "." + path;
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : id;
    }
}
