// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * One frame's drawing. The stand-in draws no pixels: it accepts fills, outlines, blits, scissors
 * and pose changes, and records, in order, every text drawn and every widget or list row that
 * was drawn (see {@link #drawn()}), so the host can show what the frame holds.
 */
public class GuiGraphics {
    /** One recorded item: a text, or a widget or list row that was drawn (its {@code source}). */
    public static final class Drawn {
        /** The widget or list entry drawn; null for a text. */
        @Nullable
        public final Object source;
        /** The text drawn; null for a widget or row. */
        @Nullable
        public final String text;
        /** The widget or row being drawn when this was drawn, or null. */
        @Nullable
        public final Drawn parent;
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        Drawn(@Nullable Object source, @Nullable String text, @Nullable Drawn parent, int x, int y, int width, int height) {
            this.source = source;
            this.text = text;
            this.parent = parent;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<Drawn> open = new ArrayDeque<>();

    public GuiGraphics() {
    }

    /** pose: the transform stack. */
    public PoseStack m_280168_() {
        return pose;
    }

    // ---- Recording (stand-in) --------------------------------------------

    /** Stand-in: a widget or list row starts drawing inside the given box. */
    public void enter(Object source, int x, int y, int width, int height) {
        Drawn item = new Drawn(source, null, open.peek(), x, y, width, height);
        drawn.add(item);
        open.push(item);
    }

    /** Stand-in: the widget or row that {@link #enter} started is done. */
    public void leave() {
        open.pop();
    }

    /** Stand-in: everything recorded in this frame, in drawing order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** Stand-in: the texts drawn in this frame, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn item : drawn) {
            if (item.text != null) texts.add(item.text);
        }
        return texts;
    }

    private int text(Font font, String text, int x, int y) {
        if (text != null && !text.isBlank()) {
            drawn.add(new Drawn(null, text, open.peek(), x, y, font.m_92895_(text), font.f_92280_));
        }
        // The returned end x ignores the shadow, while the game's drawString returns one pixel
        // more when a shadow is drawn.
        return x + font.m_92895_(text);
    }

    // ---- Text ----------------------------------------------------------------

    /** drawString(Font, String, int, int, int): with a shadow. */
    public int m_280488_(Font font, @Nullable String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString(Font, String, int, int, int, boolean) */
    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : text(font, text, x, y);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text, x, y, color, dropShadow);
    }

    /** drawString(Font, Component, int, int, int, boolean) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280614_(font, text, x, y, color, dropShadow);
    }

    /** drawString(Font, FormattedCharSequence, int, int, int): with a shadow. */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    /** drawString(Font, FormattedCharSequence, int, int, int, boolean) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return m_280649_(font, text, x, y, color, dropShadow);
    }

    /** drawCenteredString(Font, String, int, int, int): centred on x. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.m_92895_(text) / 2, y);
    }

    /** drawCenteredString(Font, Component, int, int, int): centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** drawCenteredString(Font, FormattedCharSequence, int, int, int): centred on x. */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        m_280653_(font, text, x, y, color);
    }

    /** drawWordWrap: the text wrapped to lineWidth, one line every 9 pixels. */
    public void m_280554_(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, lineWidth)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92280_;
        }
    }

    /** renderTooltip(Font, Component, int, int): shown beside the pointer. */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        m_280245_(font, font.m_92923_(text, Integer.MAX_VALUE), mouseX, mouseY);
    }

    /** renderTooltip(Font, List of FormattedCharSequence, int, int) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // The tooltip sits at a fixed offset with no edge checks here, while the game moves a
        // tooltip that would run off the screen.
        int y = mouseY - 12;
        for (FormattedCharSequence line : lines) {
            text(font, line.getString(), mouseX + 12, y);
            y += 10;
        }
    }

    // ---- Shapes, images, clipping ---------------------------------------------

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** blit(ResourceLocation, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** blit(ResourceLocation, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /**
     * Nothing is clipped here, so text drawn outside the box is still recorded; the game's scissor
     * hides everything that falls outside it.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        m_280588_(x1, y1, x2, y2);
    }

    /** disableScissor */
    public void m_280618_() {
    }

    public void disableScissor() {
        m_280618_();
    }
}
