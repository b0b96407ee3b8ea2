/*
 * A dialog shown before pasting that lists each problem the caller found, in the order too high,
 * occupied, then the player count, and offers three ways to go on. Paste anyway and carve both
 * bring the editor back and then call its unchecked paste; they differ only in the carve flag.
 * Choosing another place is left to the editor. When the map is too high the first two buttons are
 * disabled and get a tooltip. Rendering wraps the problems and cuts them off above the buttons.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.ModalDialogScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Reports what stands in the way of pasting a map before it goes in, and offers to
 * paste anyway, carve, or choose another place.
 */
public class DungeonPasteCheckScreen extends ModalDialogScreen
{
    private static final int WIDTH = 260;
    private static final int HEIGHT = 150;

    private final DungeonTraceScreen editor;
    private final List<Component> problems = new ArrayList<>();
    private final boolean tooHigh;

    DungeonPasteCheckScreen (final DungeonTraceScreen editor, final int players, final boolean occupied, final boolean tooHigh)
    {
        super(Component.m_237115_("gui.dndsheets.dungeon_paste_check.title"), WIDTH, HEIGHT, editor);

        this.editor = editor;
        this.tooHigh = tooHigh;

        // Too high rules out both pasting and carving, so it is listed first.
        if (tooHigh)
        {
            this.problems.add(Component.m_237115_("gui.dndsheets.dungeon_paste_check.too_high"));
        }

        if (occupied)
        {
            this.problems.add(Component.m_237115_("gui.dndsheets.dungeon_paste_check.occupied"));
        }

        // A count of zero adds nothing, so with no players, no occupation and a map that is not
        // too high, the list is empty.
        if (players > 0)
        {
            this.problems.add(Component.m_237110_("gui.dndsheets.dungeon_paste_check.players", players));
        }
    }

    @Override
    protected void m_7856_ ()
    {
        int y = 76;
        int w = WIDTH - 32;

        // Both paste buttons restore the editor first; this one passes false and the carve button
        // passes true, which is the only difference between them.
        Button anyway = addModalButton(16, y, w, 20, Component.m_237115_("gui.dndsheets.dungeon_paste_check.paste_anyway"),
                b -> { Minecraft.m_91087_().m_91152_(this.editor); this.editor.pasteUnchecked(false); });

        Button carve = addModalButton(16, y + 22, w, 20, Component.m_237115_("gui.dndsheets.dungeon_paste_check.carve"),
                b -> { Minecraft.m_91087_().m_91152_(this.editor); this.editor.pasteUnchecked(true); });

        addModalButton(16, y + 44, w, 20, Component.m_237115_("gui.dndsheets.dungeon_paste_check.elsewhere"),
                b -> this.editor.chooseElsewhere());

        // Greyed with a reason rather than hidden, so the options stay visible.
        if (tooHigh)
        {
            for (Button b : List.of(anyway, carve))
            {
                b.f_93623_ = false;
                b.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.dungeon_paste_check.tip_too_high")));
            }
        }
    }

    @Override
    public boolean m_7043_ ()
    {
        return false;
    }

    @Override
    public void m_88315_ (final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTicks)
    {
        renderPanel(guiGraphics);

        guiGraphics.m_280653_(this.f_96547_, GuiStyle.title(this.f_96539_), this.f_96543_ / 2, dialogTop() + 8, GuiStyle.TEXT);

        int y = dialogTop() + 24;
        // Text may run down to 72 below the dialog top, 4 above the first button at 76. Lines
        // start at 24 and are 10 apart, so at most four lines fit, because a fifth at 64 would end
        // at 73.
        int bottom = dialogTop() + HEIGHT - 66 - 12;

        for (final Component problem : this.problems)
        {
            for (final FormattedCharSequence line : this.f_96547_.m_92923_(problem, WIDTH - 24))
            {
                if (y + 9 > bottom)
                {
                    // This leaves only the inner loop, but y no longer moves, so every later
                    // problem also stops at its first line.
                    break;
                }

                guiGraphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, GuiStyle.TEXT);
                y += 10;
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
