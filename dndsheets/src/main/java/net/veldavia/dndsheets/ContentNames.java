package net.veldavia.dndsheets;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The one construction point for a display name that reaches chat.
 *
 * <p>A name is normally a translation key. A name containing {@code %} is taken as literal text
 * instead, so its percents are data and never read as format directives.
 */
public final class ContentNames {

    private ContentNames() {}

    /** A {@code null}/empty name yields an empty component. */
    public static MutableComponent of(String name) {
        if (name == null || name.isEmpty()) {
            return Component.m_237119_();
        }
        // Any single percent, as in "50% off", makes the whole name literal text.
        if (name.indexOf('%') >= 0) {
            return Component.m_237113_(name);
        }
        return Component.m_237115_(name);
    }

    /** Flatten to a string for call sites that need a {@code String}. */
    public static String plain(String name) {
        // Null is answered here as "", matching the empty component that of() returns for an empty
        // name.
        return name == null ? "" : of(name).getString();
    }
}
