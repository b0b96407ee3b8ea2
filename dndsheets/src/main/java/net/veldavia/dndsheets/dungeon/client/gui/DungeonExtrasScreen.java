/*
 * A modal dialog that edits the trace screen's ceiling, carving, light and sign settings in place.
 * It keeps no copy of them: each button writes straight into the fields of the DungeonTraceScreen
 * it was given, and closing shows that screen again. Toggle labels are fixed when the buttons are
 * built, so each toggle rebuilds the widgets after flipping its field. Light spacing steps through
 * a fixed preset list with minus and plus buttons, and rendering draws its current value between
 * them.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.ModalDialogScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The builder's settings beyond drawing floors: ceiling, carving, wall lights and
 * signs, gathered in one dialog opened from the trace screen.
 */
public class DungeonExtrasScreen extends ModalDialogScreen
{
    private static final int WIDTH = 220;
    private static final int HEIGHT = 168;
    private static final int ROW = 22;

    /** Wall light spacing presets, in blocks; 0 means no lights. */
    private static final int[] SPACINGS = {0, 4, 6, 8, 10, 12, 16};

    private final DungeonTraceScreen trace;

    DungeonExtrasScreen (final DungeonTraceScreen trace)
    {
        super(Component.m_237115_("gui.dndsheets.dungeon_extras.title"), WIDTH, HEIGHT);

        this.trace = trace;
    }

    @Override
    protected void m_7856_ ()
    {
        int x = 16;
        int width = WIDTH - 32;
        // Rows start 26 below the dialog top, under the title drawn at 8, and step by ROW. The
        // spacing text in rendering assumes the minus and plus buttons sit on the fourth row, at
        // 26 + 3 * 22 = 92.
        int y = 18 + 8;

        toggle(x, y, width, "ceiling", this.trace.ceiling, () -> this.trace.ceiling = !this.trace.ceiling);
        y += ROW;

        toggle(x, y, width, "carve", this.trace.carve, () -> this.trace.carve = !this.trace.carve);
        y += ROW;

        // The label shows the current light block's id, or the default block's id when none is
        // set. Picking a block stores its id on the trace screen.
        addModalButton(x, y, width, 18,
                Component.m_237110_("gui.dndsheets.dungeon_extras.light_block", this.trace.lightBlockOrDefault().m_135815_()),
                b -> BlockPickerScreen.open(this, id -> this.trace.lightBlock = id))
                .m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.dungeon_extras.tip_light_block")));
        y += ROW;

        addModalButton(x, y, 18, 18, Component.m_237113_("-"), b -> stepSpacing(-1));
        addModalButton(x + width - 18, y, 18, 18, Component.m_237113_("+"), b -> stepSpacing(1));
        y += ROW;

        Button signs = toggle(x, y, width, "signs", this.trace.signs, () -> this.trace.signs = !this.trace.signs);

        // Signs only make sense once there are notes, so the button is disabled until then.
        signs.f_93623_ = !this.trace.notes.isEmpty();
        y += ROW + 4;

        addModalButton(x, y, width, 20, Component.m_237115_("gui.dndsheets.common.back"), b -> m_7379_());
    }

    /**
     * Builds an on/off button whose label and tooltip keys both come from key. Clicking runs flip
     * and then rebuilds the widgets, because the on/off text was fixed when the button was made.
     */
    private Button toggle (final int x, final int y, final int w, final String key, final boolean on, final Runnable flip)
    {
        Button b = addModalButton(x, y, w, 18,
                Component.m_237110_("gui.dndsheets.dungeon_extras." + key,
                        Component.m_237115_(on ? "gui.dndsheets.dungeon_extras.on" : "gui.dndsheets.dungeon_extras.off")),
                button -> { flip.run(); this.m_232761_(); });

        b.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.dungeon_extras.tip_" + key)));

        return b;
    }

    private void stepSpacing (final int direction)
    {
        int index = 0;

        // A spacing that is not a preset steps from the first preset.
        for (int i = 0; i < SPACINGS.length; i++)
        {
            if (SPACINGS[i] == this.trace.lightSpacing)
            {
                index = i;
            }
        }

        // Moves one preset in the given direction, clamped to the ends of the list. For example, 8
        // steps up to 10, 16 stays at 16, and 0 stays at 0 going down. An unmatched 5 counts as
        // index 0, so it goes up to 4.
        this.trace.lightSpacing = SPACINGS[Math.max(0, Math.min(SPACINGS.length - 1, index + direction))];
    }

    @Override
    public void m_7379_ ()
    {
        Minecraft.m_91087_().m_91152_(this.trace);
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

        // A spacing of 0 or below reads as no lights rather than as a number.
        Component spacing = this.trace.lightSpacing > 0
                ? Component.m_237110_("gui.dndsheets.dungeon_extras.light_spacing", this.trace.lightSpacing)
                : Component.m_237115_("gui.dndsheets.dungeon_extras.light_none");

        guiGraphics.m_280653_(this.f_96547_, spacing, this.f_96543_ / 2, dialogTop() + 26 + ROW * 3 + 5, GuiStyle.TEXT);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
