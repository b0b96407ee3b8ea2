// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A text area. While visible and focused it takes typed characters at the cursor, Enter as a new
 * line, Backspace and Delete, Left and Right, Home and End (the ends of the text). The value is
 * held to the character limit; each change is reported to the value listener. A click puts the
 * cursor at the end.
 */
public class MultiLineEditBox extends AbstractScrollWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int cursor;
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = value -> { };

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** setCharacterLimit */
    public void m_239313_(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
    }

    /** setValueListener: told every new value. */
    public void m_239273_(Consumer<String> listener) {
        valueListener = listener;
    }

    /** setValue: cut to the character limit; cursor to the end. */
    public void m_240159_(String text) {
        setValue(text);
    }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        cursor = value.length();
        valueListener.accept(value);
    }

    public String getValue() {
        return value;
    }

    private void insert(String text) {
        String typed = text;
        int room = characterLimit - value.length();
        if (typed.length() > room) typed = typed.substring(0, Math.max(0, room));
        if (typed.isEmpty()) return;
        value = value.substring(0, cursor) + typed + value.substring(cursor);
        cursor += typed.length();
        valueListener.accept(value);
    }

    private void delete(int count) {
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        valueListener.accept(value);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!visibleNow() || !m_93696_() || !EditBox.isAllowedChatCharacter(codePoint)) return false;
        insert(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visibleNow() || !m_93696_()) return false;
        switch (keyCode) {
            case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> insert("\n");
            case InputConstants.KEY_BACKSPACE -> delete(-1);
            case InputConstants.KEY_DELETE -> delete(1);
            case InputConstants.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case InputConstants.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            // Home and End reach the ends of the whole text here; in the game's box they go to the
            // ends of the cursor's line unless Ctrl is held, and Up and Down also move between
            // lines.
            case InputConstants.KEY_HOME -> cursor = 0;
            case InputConstants.KEY_END -> cursor = value.length();
            default -> {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            // The game's box puts the cursor at the clicked character instead.
            if (button == 0 && withinContentAreaPoint(mouseX, mouseY)) cursor = value.length();
            return true;
        }
        return false;
    }

    @Override
    protected int getInnerHeight() {
        int lines = 0;
        for (String paragraph : value.split("\n", -1)) {
            lines += Math.max(1, font.m_92923_(Component.literal(paragraph), m_5711_() - 8).size());
        }
        return lines * font.f_92280_;
    }

    @Override
    protected double scrollRate() {
        return font.f_92280_ / 2.0;
    }

    @Override
    protected void renderContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // No cursor or selection is drawn here, unlike the game's box.
        int x = m_252754_() + 4;
        int y = m_252907_() + 4;
        if (value.isEmpty() && !m_93696_()) {
            guiGraphics.m_280554_(font, placeholder, x, y, m_5711_() - 8, 0xFFCCCCCC);
            return;
        }
        for (String paragraph : value.split("\n", -1)) {
            for (FormattedCharSequence line : font.m_92923_(Component.literal(paragraph), m_5711_() - 8)) {
                guiGraphics.m_280649_(font, line, x, y, 0xFFE0E0E0, false);
                y += font.f_92280_;
            }
        }
    }
}
