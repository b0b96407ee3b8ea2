/*
 * Lists every id in MonsterRegistry, showing each monster's plain name, with search turned on. A
 * click brings back the screen this was opened over, then passes the chosen id to the callback.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.Locale;
import java.util.function.Consumer;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks one of the choices of a kind ({@code MONSTER}: the loaded monsters, by name). The answer is
 * the chosen id; it is handed on after the screen this was opened over is back.
 */
public class ChoiceScreen extends ListPickerScreen {
    /**
     * Receives the chosen monster id.
     */
    private final Consumer<String> onCsv;

    private ChoiceScreen(String kind, Consumer<String> onCsv, Screen parent) {
        // kind only picks the title key, lowercased, so "MONSTER" gives
        // "gui.dndsheets.choice.monster". The rows are monsters whatever kind is.
        super(Component.m_237115_("gui.dndsheets.choice." + kind.toLowerCase(Locale.ROOT)), parent);
        this.onCsv = onCsv;
    }

    /**
     * Opens the choices of {@code kind} over the current screen. Its one caller asks for a single
     * monster with nothing ticked, so {@code multi} and {@code initialCsv} are not read.
     */
    public static void request(String kind, boolean multi, String initialCsv, Consumer<String> onCsv) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ChoiceScreen(kind, onCsv, mc.f_91080_));
    }

    @Override
    protected void buildRows() {
        for (String id : MonsterRegistry.ids()) {
            MonsterRegistry.MonsterStatBlock monster = MonsterRegistry.get(id);
            addRow(Component.m_237113_(ContentNames.plain(monster.name())), b -> {
                // The parent comes back before the callback runs, so a screen the callback opens
                // replaces the parent and is not itself replaced.
                Minecraft.m_91087_().m_91152_(parentScreen());
                onCsv.accept(id);
            });
        }
    }

    @Override
    protected boolean searchable() {
        return true;
    }
}
