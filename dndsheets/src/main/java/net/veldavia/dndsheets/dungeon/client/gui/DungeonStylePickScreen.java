package net.veldavia.dndsheets.dungeon.client.gui;

import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.DungeonStyle;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Client-only: pick one style from {@link DungeonStyle#loadBuiltIn()} and
 *  apply it to the open {@link DungeonTraceScreen}. The editor itself is the
 *  dialog parent. */
public class DungeonStylePickScreen extends ListPickerScreen {
    /**
     * The editor is both the dialog parent passed to super and the screen the chosen style is
     * applied to.
     */
    private final DungeonTraceScreen editor;

    private DungeonStylePickScreen(DungeonTraceScreen editor) {
        super(Component.m_237115_("gui.dndsheets.dungeon_style_pick.title"), editor);
        this.editor = editor;
    }

    /** Open the picker over the given editor. */
    public static void open(DungeonTraceScreen editor) {
        Minecraft.m_91087_().m_91152_(new DungeonStylePickScreen(editor));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/dungeons";
    }

    @Override
    protected void buildRows() {
        for (DungeonStyle style : DungeonStyle.loadBuiltIn()) {
            // Each row captures its own style and applies it immediately, with no confirm step.
            addRow(Component.m_237115_("gui.dndsheets.dungeon_style." + style.id()), b -> {
                editor.applyStyle(style);
                Minecraft.m_91087_().m_91152_(editor); // a pick is the action, straight back to the editor
            });
        }
    }

    @Override
    protected Component emptyMessage() {
        // Null while any style exists. The list is loaded again here rather than reused from
        // buildRows.
        return DungeonStyle.loadBuiltIn().isEmpty()
                ? Component.m_237115_("gui.dndsheets.dungeon_style_pick.empty") : null;
    }
}
