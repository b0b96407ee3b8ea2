package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonObject;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The read-only objectives board. Every line shows its state as a colored glyph; clicking a
 *  line shows the objective's description, if it has one. */
public final class ObjectivesScreen extends ListPickerScreen {

    private ObjectivesScreen(Screen parent) {
        super(LogicScreens.t("objectives.title"), parent);
    }

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ObjectivesScreen(mc.f_91080_));
    }

    /** Re-lays this screen out if it is open, so changes show without a reopen. */
    public static void refreshIfOpen() {
        // This only re-lays out the board when it is the current screen; otherwise nothing
        // happens.
        if (Minecraft.m_91087_().f_91080_ instanceof ObjectivesScreen screen)
            LogicScreens.reinit(screen);
    }

    /** One row's text: the state glyph in its color, then the title. */
    public static Component line(String title, String state) {
        // Any state other than "done" or "failed" gets the pending glyph and color.
        String pre = switch (state) {
            case "done" -> "✔ ";
            case "failed" -> "✖ ";
            default -> "○ ";
        };
        int argb = switch (state) {
            case "done" -> 0xFF7FD68F;      // fresh green
            case "failed" -> 0xFFE35A4B;    // muted red
            default -> 0xFFE4E2DA;          // warm cream, pending and anything unknown
        };
        // A null title shows the glyph alone.
        return Component.m_237113_(pre + (title == null ? "" : title)).m_130938_(s -> s.m_178520_(argb));
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildRows() {
        for (JsonObject o : LogicClient.objectives) {
            // The description is read when the row is built, so a click shows the text as of the
            // last build; refreshIfOpen rebuilds it.
            String description = o.get("description").getAsString();
            addRow(line(o.get("title").getAsString(), o.get("state").getAsString()), b -> {
                // A blank description prints nothing.
                if (!description.isBlank())
                    LogicClient.say(Component.m_237113_(description).m_130938_(s -> s.m_178520_(GuiStyle.MUTED)));
            });
        }
    }

    @Override protected Component emptyMessage() { return LogicScreens.t("objectives.empty"); }
}
