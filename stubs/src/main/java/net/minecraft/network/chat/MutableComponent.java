// Stand-in for Minecraft's MutableComponent, written for this project (not the real class).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * A chat component: its own contents (a literal text, a translation key with arguments, or a key
 * mapping name), a style and a list of appended siblings. Like the game's, the "with" and "append"
 * methods change this component and return it.
 */
public class MutableComponent implements Component {
    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    static final Object[] NO_ARGS = new Object[0];

    private static volatile Function<String, String> keybindText =
            name -> Language.getInstance().getOrDefault(name);

    final Kind kind;
    /** The literal text, the translation key or the key mapping name. */
    final String text;
    /** Translation arguments: components or plain values. Empty for other kinds. */
    final Object[] args;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = Objects.requireNonNull(text);
        this.args = args.clone();
    }

    /**
     * Stand-in hook: how a key mapping's name reads in text (the client stand-in can answer with
     * the bound key). By default the name is translated.
     */
    public static void setKeybindText(Function<String, String> names) {
        keybindText = Objects.requireNonNull(names);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** withStyle(ChatFormatting). */
    public MutableComponent m_130940_(ChatFormatting format) {
        return withStyle(format);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    /** withStyle(ChatFormatting...). */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        return withStyle(formats);
    }

    /** withStyle(Style): lays the given style over this component's own. */
    public MutableComponent m_130948_(Style over) {
        style = over.applyTo(style);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = Objects.requireNonNull(change.apply(style));
        return this;
    }

    /** withStyle(UnaryOperator&lt;Style&gt;). */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return withStyle(change);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    /** append(Component). */
    public MutableComponent m_7220_(Component sibling) {
        return append(sibling);
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    /** append(String). */
    public MutableComponent m_130946_(String literal) {
        return append(literal);
    }

    void setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        // A read-only view here; Minecraft's gives back the list itself, so adding to it appends a
        // sibling.
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(kind, text, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** This component's own text, without its siblings. */
    private String ownText() {
        return switch (kind) {
            case LITERAL -> text;
            case KEYBIND -> keybindText.apply(text);
            case TRANSLATABLE -> format(Language.getInstance().getOrDefault(text), args);
        };
    }

    /**
     * Fills a translation pattern: "%s" takes the next argument, "%2$s" the second, "%%" is a
     * percent sign. A reference to a missing argument stays as written.
     */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            int end;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                end = j + 2;
            } else if (j == i + 1 && pattern.charAt(j) == 's') {
                index = next++;
                end = j + 1;
            } else {
                out.append(c);
                i++;
                continue;
            }
            if (index >= 0 && index < args.length) out.append(argText(args[index]));
            else out.append(pattern, i, end);
            i = end;
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }
}
