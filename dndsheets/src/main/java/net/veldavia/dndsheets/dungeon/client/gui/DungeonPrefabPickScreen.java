/*
 * Shows every built-in dungeon prefab as a searchable row labelled with its translated name and
 * kind. Picking a row hands that prefab to the editor to start placing it, then shows the editor
 * again. The editor is both the dialog parent and the receiver of the pick, so it must already
 * exist when open is called.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.util.Locale;

import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.DungeonPrefab;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Client-only: pick one built-in prefab ({@link DungeonPrefab}) to place into
 *  the open {@link DungeonTraceScreen}. The editor itself is the dialog parent. */
public class DungeonPrefabPickScreen extends ListPickerScreen {
    /**
     * Held so a row's action can pass the chosen prefab back and show this same editor again.
     */
    private final DungeonTraceScreen editor;

    private DungeonPrefabPickScreen(DungeonTraceScreen editor) {
        super(Component.m_237115_("gui.dndsheets.dungeon_prefab_pick.title"), editor);
        this.editor = editor;
    }

    /** Open the picker over the given editor. */
    public static void open(DungeonTraceScreen editor) {
        Minecraft.m_91087_().m_91152_(new DungeonPrefabPickScreen(editor));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/dungeons";
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected void buildRows() {
        // Prefabs are loaded each time rows are built; emptyMessage loads them again on its own.
        for (DungeonPrefab prefab : DungeonPrefab.loadBuiltIn()) {
            // The kind suffix uses the enum constant name lower-cased with Locale.ROOT, so the key
            // is the same in any user locale.
            Component label = Component.m_237115_("gui.dndsheets.dungeon_prefab." + prefab.id())
                    .m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237115_("gui.dndsheets.dungeon_prefab_kind."
                            + prefab.kind().name().toLowerCase(Locale.ROOT))
                            .m_130940_(ChatFormatting.DARK_GRAY));
            addRow(label, b -> {
                editor.startPlacing(prefab);
                Minecraft.m_91087_().m_91152_(editor); // straight back to the editor
            });
        }
    }

    @Override
    protected Component emptyMessage() {
        // Null when at least one prefab loads; a message only when the built-in list is empty.
        return DungeonPrefab.loadBuiltIn().isEmpty()
                ? Component.m_237115_("gui.dndsheets.dungeon_prefab_pick.empty") : null;
    }
}
