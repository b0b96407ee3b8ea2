/*
 * A two-field form that asks for the cell scale and build height of a map file, checks them, and
 * hands the parsed map to the trace screen. On confirm the numbers are range-checked first, then
 * the file is read at that scale, and then the grid's larger side is checked against MAX_SIDE. Any
 * failure is reported to chat and leaves the form open. The list screen it came from is kept so
 * the trace screen can go back to it. Coach marks cover the form, each field and then the form
 * again, finding each box only when needed so they follow the layout.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.client.gui.components.CoachMarks;
import net.veldavia.dndsheets.dungeon.DungeonMapImporter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * The two numbers an imported map cannot supply on its own: the scale each grid cell
 * is read at, and how tall the dungeon is built.
 */
public class DungeonMapImportScreen extends SmallFormScreen
{
    /** Largest map side, in cells, that may be imported. */
    private static final int MAX_SIDE = 256;

    private final Path file;
    private final Screen list;

    private EditBox scaleBox;
    private EditBox heightBox;

    @Override
    protected String helpEntry ()
    {
        return "dndsheets:dm/dungeons";
    }

    DungeonMapImportScreen (final Path file, final Screen list)
    {
        super(Component.m_237110_("gui.dndsheets.dungeon_map.import_title", file.getFileName().toString()), 2, list);

        this.file = file;
        this.list = list;
    }

    @Override
    protected void buildForm ()
    {
        // Defaults are 3 and 4, both inside the ranges onConfirm accepts.
        this.scaleBox = addField(I18n.m_118938_("gui.dndsheets.dungeon_map.scale"), "3", 1);
        this.heightBox = addField(I18n.m_118938_("gui.dndsheets.dungeon_map.height"), "4", 2);
    }

    @Override
    protected CoachMarks createCoach ()
    {
        Supplier<CoachMarks.Rect> form = () -> new CoachMarks.Rect(this.centerX - this.formWidth() / 2, this.headerTop(), this.formWidth(), this.formBottom - this.headerTop());
        return CoachMarks.startIf("seen_import_help", List.of(
                new CoachMarks.Step(form, Component.m_237115_("gui.dndsheets.coach.import_formats")),
                new CoachMarks.Step(() -> CoachMarks.Rect.of(this.scaleBox), Component.m_237115_("gui.dndsheets.coach.import_scale")),
                new CoachMarks.Step(() -> CoachMarks.Rect.of(this.heightBox), Component.m_237115_("gui.dndsheets.coach.import_height")),
                new CoachMarks.Step(form, Component.m_237115_("gui.dndsheets.coach.import_next"))));
    }

    @Override
    protected void onConfirm ()
    {
        int scale = parseIntOr(this.scaleBox.m_94155_(), -1);
        int height = parseIntOr(this.heightBox.m_94155_(), -1);

        // Accepted ranges are 1 to 6 for scale and 2 to 10 for height. The -1 fallback falls below
        // both minimums.
        if (scale < 1 || scale > 6 || height < 2 || height > 10)
        {
            say(Component.m_237115_("gui.dndsheets.dungeon_map.bad_numbers"));

            return;
        }

        DungeonMapImporter.Result map;

        try
        {
            map = DungeonMapImporter.read(this.file, scale);
        }
        catch (final Exception e)
        {
            // Say what was wrong and what to do about it, not just the raw error.
            say(Component.m_237110_("chat.dndsheets.dungeon.map_failed", this.file.getFileName().toString(), whatToDo(e)));

            return;
        }

        // This is marked as soon as the file reads, so an import rejected as too big below still
        // counts.
        OnboardingClient.mark("dungeon_import");

        // The larger of the row count and the first row's length decides. A 300 by 120 grid gives
        // 300, which is over the 256 limit.
        int side = Math.max(map.grid().length, map.grid()[0].length);

        if (side > MAX_SIDE)
        {
            say(Component.m_237110_("gui.dndsheets.dungeon_map.too_big", side, MAX_SIDE));

            return;
        }

        DungeonTraceScreen.openImported(map, height, this.list);
    }

    /**
     * Turns an import error into advice: an unknown format, a scale that does not fit
     * the image, or otherwise a damaged file.
     */
    private static Component whatToDo (final Exception e)
    {
        // String.valueOf turns a null message into "null", which matches neither check, so it is
        // reported as a damaged file.
        String reason = String.valueOf(e.getMessage());

        if (reason.startsWith("unknown map format"))
        {
            return Component.m_237115_("gui.dndsheets.dungeon_map.err_format");
        }

        if (reason.contains("smaller scale"))
        {
            return Component.m_237115_("gui.dndsheets.dungeon_map.err_scale");
        }

        return Component.m_237115_("gui.dndsheets.dungeon_map.err_damaged");
    }

    private static void say (final Component message)
    {
        // Messages are dropped while that field is null.
        if (Minecraft.m_91087_().f_91074_ != null)
        {
            Minecraft.m_91087_().f_91074_.m_5661_(message, false);
        }
    }
}
