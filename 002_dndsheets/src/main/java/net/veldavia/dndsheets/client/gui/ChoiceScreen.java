package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.MonsterRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks from the choices of a kind ({@code MONSTER}: the loaded monsters, by name). One pick, or
 * with {@code multi} several, ticked and confirmed with Done. The answer is the chosen ids as a
 * comma-separated list; it is handed on after the screen this was opened over is back.
 */
public class ChoiceScreen extends ListPickerScreen {
    private final String kind;
    private final boolean multi;
    private final Set<String> chosen = new LinkedHashSet<>();
    private final Consumer<String> onCsv;

    private ChoiceScreen(String kind, boolean multi, String initialCsv, Consumer<String> onCsv, Screen parent) {
        super(Component.m_237115_("gui.dndsheets.choice." + kind.toLowerCase(Locale.ROOT)), parent);
        this.kind = kind;
        this.multi = multi;
        this.onCsv = onCsv;
        for (String id : initialCsv.split(",")) if (!id.isBlank()) chosen.add(id.trim());
    }

    /** Opens the choices of {@code kind} over the current screen; {@code initialCsv} starts ticked. */
    public static void request(String kind, boolean multi, String initialCsv, Consumer<String> onCsv) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ChoiceScreen(kind, multi, initialCsv, onCsv, mc.f_91080_));
    }

    @Override
    protected void buildRows() {
        for (String id : choices()) {
            MonsterRegistry.MonsterStatBlock monster = MonsterRegistry.get(id);
            String name = monster != null ? ContentNames.plain(monster.name()) : id;
            addRow(Component.m_237113_(multi ? (chosen.contains(id) ? "\u2714 " : "\u25cb ") + name : name), b -> {
                if (!multi) {
                    answer(id);
                } else {
                    if (!chosen.remove(id)) chosen.add(id);
                    m_232761_();
                }
            });
        }
        if (multi) addRow(Component.m_237115_("gui.dndsheets.choice.done"), b -> answer(String.join(",", chosen)));
    }

    private List<String> choices() {
        return kind.equals("MONSTER") ? MonsterRegistry.ids() : new ArrayList<>();
    }

    private void answer(String csv) {
        Minecraft.m_91087_().m_91152_(parentScreen());
        onCsv.accept(csv);
    }

    @Override
    protected boolean searchable() {
        return true;
    }
}
