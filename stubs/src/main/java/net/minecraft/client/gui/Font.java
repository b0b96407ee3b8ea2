// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures and lays out text. The stand-in's font is fixed: every character is 6 pixels wide
 * except a space, which is 4; a line is 9 pixels high. Laid-out lines keep only their plain text.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public static final int SPACE_WIDTH = 4;

    /** lineHeight */
    public final int f_92280_ = 9;

    /** The width of one character. */
    public static int charWidth(int codePoint) {
        return codePoint == ' ' ? SPACE_WIDTH : CHAR_WIDTH;
    }

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            if (c != '\n') width += charWidth(c);
            i += Character.charCount(c);
        }
        return width;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            int w = charWidth(c);
            if (width + w > maxWidth) break;
            width += w;
            i += Character.charCount(c);
        }
        return text.substring(0, i);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return m_92834_(text, maxWidth);
    }

    /** substrByWidth: the text cut to maxWidth (its style is not kept). */
    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        return Component.literal(m_92834_(text.getString(), maxWidth));
    }

    /**
     * split: the text wrapped into lines no wider than maxWidth. Lines break at newlines and
     * between words; a word wider than a line is broken between characters. Empty text gives no
     * lines.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text.getString();
        if (all.isEmpty()) return lines;
        for (String paragraph : all.split("\n", -1)) {
            for (String line : wrap(paragraph, maxWidth)) lines.add(sequence(line));
        }
        return lines;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        return m_92923_(text, maxWidth);
    }

    private List<String> wrap(String paragraph, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String rest = paragraph;
        while (m_92895_(rest) > maxWidth) {
            String fits = m_92834_(rest, maxWidth);
            int cut = fits.length() < rest.length() && rest.charAt(fits.length()) == ' '
                    ? fits.length() : fits.lastIndexOf(' ');
            if (cut <= 0) {
                // One word wider than the line: break it, at least one character per line.
                cut = Math.max(fits.length(), Character.charCount(rest.codePointAt(0)));
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
            } else {
                lines.add(rest.substring(0, cut).stripTrailing());
                rest = rest.substring(cut).stripLeading();
            }
        }
        lines.add(rest);
        return lines;
    }

    private static FormattedCharSequence sequence(String text) {
        return new FormattedCharSequence() {
            @Override
            public String getString() {
                return text;
            }

        };
    }
}
