// Stand-in for Minecraft's I18n, written for this project (not the real class).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import java.util.Locale;
import net.minecraft.locale.Language;

/** Client-side plain-string translation through {@link Language}. */
public class I18n {
    /**
     * get(String, Object...): the translation of the key (the key itself when missing), with the
     * arguments formatted in as String.format does; a pattern that does not fit its arguments is
     * returned unformatted.
     */
    public static String m_118938_(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    /** exists(String). */
    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }
}
