// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

import java.util.Objects;

/** A text value. */
public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    /** Stand-in: the text held. */
    public String value() {
        return value;
    }

    @Override
    public byte typeId() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    /** Stand-in: {@code text} in SNBT quotes, with quotes and backslashes escaped. */
    static String quote(String text) {
        // This always uses double quotes; Minecraft's quoting switches to single quotes when the
        // first quote character inside the text is a double quote.
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
