// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Reads SNBT text such as {@code {a:1,b:"x",c:[1,2],d:1.5d,e:3b,f:true}}. Keys and strings may be
 * quoted with " or ', or bare words. A bare number takes its type from its suffix (b, s, L, f, d;
 * none: int, or double when it has a point or exponent); true/false are bytes; any other bare word
 * is a string, as is a number out of its type's range.
 */
public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_SUFFIXED = Pattern.compile(
            "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    /**
     * The second branch makes an exponent without a point, such as 1e5, a double; Minecraft's
     * parser needs a point and reads 1e5 as a string.
     */
    private static final Pattern DOUBLE_PLAIN = Pattern.compile(
            "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?|[-+]?[0-9]+e[-+]?[0-9]+", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    private TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** parseTag: the whole text must be one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readCompound();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!nextElement()) break;
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && value.typeId() != list.elementType()) {
                reader.setCursor(start);
                throw error("Can't insert " + value.typeId() + " into list of " + list.elementType());
            }
            list.add(value);
            if (!nextElement()) break;
        }
        expect(']');
        return list;
    }

    /** After an element: skips a comma and answers whether another element may follow. */
    private boolean nextElement() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return readCompound();
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return scalar(word);
    }

    private static Tag scalar(String word) {
        try {
            if (FLOAT.matcher(word).matches()) return new FloatTag(Float.parseFloat(cut(word)));
            if (BYTE.matcher(word).matches()) return new ByteTag(Byte.parseByte(cut(word)));
            if (LONG.matcher(word).matches()) return new LongTag(Long.parseLong(cut(word)));
            if (SHORT.matcher(word).matches()) return new ShortTag(Short.parseShort(cut(word)));
            if (INT.matcher(word).matches()) return new IntTag(Integer.parseInt(word));
            if (DOUBLE_SUFFIXED.matcher(word).matches()) return new DoubleTag(Double.parseDouble(cut(word)));
            if (DOUBLE_PLAIN.matcher(word).matches()) return new DoubleTag(Double.parseDouble(word));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(word);
        }
        if (word.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (word.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        return StringTag.m_129297_(word);
    }

    private static String cut(String word) {
        return word.substring(0, word.length() - 1);
    }
}
