// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. While visible, focused and editable it takes typed characters (inserted
 * at the cursor, replacing a selection) and editing keys: Backspace and Delete remove a
 * character, Left and Right move the cursor, Home and End jump to the ends. A new value must pass
 * the filter and is cut to the maximum length; each change is reported to the responder. A click
 * puts the cursor where it lands.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() {
        return getValue();
    }

    public String getValue() {
        return value;
    }

    /** setValue: ignored when the filter refuses it; cut to the maximum length; cursor to the end. */
    public void m_94144_(String text) {
        setValue(text);
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        highlightPos = cursorPos;
        onValueChange(value);
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int length) {
        setMaxLength(length);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
        highlightPos = Math.min(highlightPos, value.length());
    }

    /** setResponder: told every new value. */
    public void m_94151_(@Nullable Consumer<String> responder) {
        setResponder(responder);
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter: which values the box accepts. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setEditable: a box that is not editable shows its value but takes no typing. */
    public void m_94186_(boolean editable) {
        isEditable = editable;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        textColor = color;
    }

    /** setHint: the grey text shown while the box is empty. */
    public void m_257771_(Component hint) {
        setHint(hint);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Stand-in accessor: the hint, or null. */
    @Nullable
    public Component getHint() {
        return hint;
    }

    public void setCursorPosition(int position) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
    }

    public void moveCursorToStart() {
        moveCursorTo(0, false);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    private void moveCursorTo(int position, boolean select) {
        setCursorPosition(position);
        if (!select) highlightPos = cursorPos;
    }

    private boolean canConsumeInput() {
        return visibleNow() && m_93696_() && isEditable;
    }

    /** Puts text in at the cursor, over any selection, as typing does. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String typed = allowedOnly(text);
        if (typed.length() > room) typed = typed.substring(0, Math.max(0, room));
        String next = value.substring(0, start) + typed + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + typed.length(), false);
        onValueChange(value);
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from, false);
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /** Stand-in: whether typed text may hold this character, as chat allows. */
    public static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private static String allowedOnly(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) out.append(c);
        }
        return out.toString();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (!isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Unlike the game's box, modifiers are ignored: no select-all, copy, cut or paste, no
        // Shift selection and no Ctrl moves or deletes by word.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursorPos - 1, false);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursorPos + 1, false);
            case InputConstants.KEY_HOME -> moveCursorToStart();
            case InputConstants.KEY_END -> moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the character under the pointer. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // The offset counts from the start of the value; the game's box adds its horizontal scroll
        // position, which this box does not keep.
        int offset = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
        moveCursorTo(font.m_92834_(value, Math.max(0, offset)).length(), false);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the text or hint is drawn here; the game's box also draws its border and
        // background, the cursor and any selection, and clips a long value to the box.
        int left = m_252754_() + (bordered ? 4 : 0);
        int top = m_252907_() + (bordered ? (m_93694_() - 8) / 2 : 0);
        if (!value.isEmpty()) {
            guiGraphics.m_280056_(font, value, left, top, textColor, true);
        } else if (hint != null && !m_93696_()) {
            guiGraphics.m_280614_(font, hint, left, top, 0x707070, false);
        }
    }
}
