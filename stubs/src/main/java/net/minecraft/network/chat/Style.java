// Stand-in for Minecraft's Style, written for this project (not the real class).
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * How a piece of chat looks and acts: colour (a named formatting colour or an RGB value), bold,
 * italic, click and hover events and a shift-click insertion. Immutable; every "with" returns a new
 * style. An unset (null) entry means "inherit".
 */
public final class Style {
    /** EMPTY: a style that sets nothing. */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    @Nullable final ChatFormatting namedColor;
    @Nullable final Integer rgb;
    @Nullable final Boolean bold;
    @Nullable final Boolean italic;
    @Nullable final ClickEvent clickEvent;
    @Nullable final HoverEvent hoverEvent;
    @Nullable final String insertion;

    Style(@Nullable ChatFormatting namedColor, @Nullable Integer rgb, @Nullable Boolean bold,
          @Nullable Boolean italic, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent,
          @Nullable String insertion) {
        this.namedColor = namedColor;
        this.rgb = rgb;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    /** withColor(ChatFormatting): the colour of a formatting code (a format code is applied as a format). */
    public Style m_131140_(@Nullable ChatFormatting color) {
        // Unlike Minecraft's, where a format code given as a colour leaves the style with no
        // colour, this stub lays the code on as a format.
        if (color != null && color.isFormat()) return applyFormat(color);
        return new Style(color, null, bold, italic, clickEvent, hoverEvent, insertion);
    }

    /** An RGB colour; an alpha byte, if given, is dropped. */
    public Style withColor(int rgb) {
        return new Style(null, rgb & 0xFFFFFF, bold, italic, clickEvent, hoverEvent, insertion);
    }

    /** withColor(int). */
    public Style m_178520_(int rgb) {
        return withColor(rgb);
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(namedColor, rgb, bold, italic, clickEvent, hoverEvent, insertion);
    }

    /** withBold. */
    public Style m_131136_(@Nullable Boolean bold) {
        return withBold(bold);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return new Style(namedColor, rgb, bold, italic, clickEvent, hoverEvent, insertion);
    }

    public Style withClickEvent(@Nullable ClickEvent clickEvent) {
        return new Style(namedColor, rgb, bold, italic, clickEvent, hoverEvent, insertion);
    }

    /** withClickEvent. */
    public Style m_131142_(@Nullable ClickEvent clickEvent) {
        return withClickEvent(clickEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
        return new Style(namedColor, rgb, bold, italic, clickEvent, hoverEvent, insertion);
    }

    /** withHoverEvent. */
    public Style m_131144_(@Nullable HoverEvent hoverEvent) {
        return withHoverEvent(hoverEvent);
    }

    /** The text a shift-click puts into the chat box. */
    public Style withInsertion(@Nullable String insertion) {
        return new Style(namedColor, rgb, bold, italic, clickEvent, hoverEvent, insertion);
    }

    @Nullable
    public String getInsertion() {
        return insertion;
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    /** A formatting code laid on this style: BOLD and ITALIC set their flag, a colour sets the colour. */
    Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            default -> m_131140_(format);
        };
    }

    /** This style laid over {@code base}: whatever this one sets wins, the rest comes from base. */
    Style applyTo(Style base) {
        boolean ownColor = namedColor != null || rgb != null;
        return new Style(
                ownColor ? namedColor : base.namedColor,
                ownColor ? rgb : base.rgb,
                bold != null ? bold : base.bold,
                italic != null ? italic : base.italic,
                clickEvent != null ? clickEvent : base.clickEvent,
                hoverEvent != null ? hoverEvent : base.hoverEvent,
                insertion != null ? insertion : base.insertion);
    }
}
