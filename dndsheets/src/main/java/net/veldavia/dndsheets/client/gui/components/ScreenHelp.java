package net.veldavia.dndsheets.client.gui.components;

import java.util.function.Supplier;

import net.veldavia.dndsheets.compat.PatchouliCompat;
import net.veldavia.dndsheets.init.DndsheetsModKeyMappings;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen help: one shared {@code ?} corner button plus the help keybind, both opening the
 * Patchouli entry that documents the current screen.
 */
public final class ScreenHelp {
    public static final int SIZE = 14;

    private ScreenHelp() {}

    /**
     * The help button: a {@code ?} {@link TomeButton} whose tooltip names the keybind.
     * {@code entry} resolves lazily, at press time.
     */
    public static Button button(int x, int y, Supplier<String> entry) {
        // entry.get() runs only on press, so it sees the state at click time.
        Button button = TomeButton.of(Component.m_237113_("?"),
                b -> open(entry.get()), x, y, SIZE, SIZE);
        // The key name is read once, when the button is built.
        button.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                "gui.dndsheets.help.tooltip", DndsheetsModKeyMappings.HELP.m_90863_())));
        return button;
    }

    /** The help keybind; returns whether the key matched and the entry was opened. */
    public static boolean keyPressed(int keyCode, int scanCode, Supplier<String> entry) {
        // Returns before reading the supplier when the key does not match.
        if (!DndsheetsModKeyMappings.HELP.m_90832_(keyCode, scanCode)) return false;
        open(entry.get());
        return true;
    }

    /** The help keybind over a screen; left alone while a text field has the focus, as the key is a letter. */
    public static boolean keyPressed(Screen screen, int keyCode, int scanCode, Supplier<String> entry) {
        GuiEventListener focused = screen.m_7222_();
        if (focused instanceof EditBox || focused instanceof MultiLineEditBox) return false;
        return keyPressed(keyCode, scanCode, entry);
    }

    /** Opens the given Patchouli entry. */
    public static void open(String entry) {
        PatchouliCompat.openEntry(entry);
    }
}
