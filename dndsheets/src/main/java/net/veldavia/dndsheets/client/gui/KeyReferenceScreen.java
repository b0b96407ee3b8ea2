/*
 * Lists the client's key mappings that belong to two fixed categories, with one header per
 * category, and each row opens the key-binding screen with this screen as its parent. Rows follow
 * the category order first and then the order of the option's mapping array.
 */
package net.veldavia.dndsheets.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

// Category-grouped reference of every DnDSheets key binding. Each row's button
// opens the vanilla key-binding screen where the binding is actually rebound.
public class KeyReferenceScreen extends ListPickerScreen {

    @Override
    protected String helpEntry() {
        return "dndsheets:first_steps/keys";
    }

    /**
     * The array order sets the section order, and a category with no matching mapping gets no
     * section.
     */
    private static final String[] CATEGORIES = {"key.categories.dndsheets", "key.categories.dndsheets_dungeon"};

    private KeyReferenceScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.keys.title"), parent);
    }

    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new KeyReferenceScreen(parent));
    }

    @Override
    protected void buildRows() {
        for (String category : CATEGORIES) {
            // The header is added only when the first match is found, so empty categories show
            // nothing.
            boolean header = false;
            for (KeyMapping key : Minecraft.m_91087_().f_91066_.f_92059_) {
                if (category.equals(key.m_90858_())) {
                    if (!header) {
                        addHeader(Component.m_237115_(category));
                        header = true;
                    }
                    // When this flag is set, the mapping's name is wrapped in the unbound message.
                    Component label = key.m_90862_()
                            ? Component.m_237110_("gui.dndsheets.keys.unbound", Component.m_237115_(key.m_90860_()))
                            : Component.m_237115_(key.m_90860_());
                    // Passing this as the parent lets the key-binding screen return here.
                    addRow(label, null, key, b -> Minecraft.m_91087_().m_91152_(
                            new KeyBindsScreen(this, Minecraft.m_91087_().f_91066_)));
                }
            }
        }
    }
}
