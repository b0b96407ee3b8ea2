package net.veldavia.dndsheets.dungeon.client.gui;

import java.util.List;

import net.veldavia.dndsheets.client.gui.Icons;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry;
import net.veldavia.dndsheets.dungeon.DungeonTemplates;
import net.veldavia.dndsheets.dungeon.client.gui.logic.LogicHomeScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The entry screen of the dungeon builder: a {@link ListPickerScreen} with one row per
 * way of making a dungeon, each row's meaning set beside it in grey.
 */
public class DungeonBuilderScreen extends ListPickerScreen
{
    private final List<DungeonPieceRegistry.DungeonPiece> pieces;
    private final List<Boolean> hasStart;

    /**
     * Private, so every builder is made through open(), which decides the parent.
     */
    private DungeonBuilderScreen (final List<DungeonPieceRegistry.DungeonPiece> pieces,
                                  final List<Boolean> hasStart, final Screen parent)
    {
        super(Component.m_237115_("gui.dndsheets.dungeon_builder.title"), parent);

        this.pieces = pieces;
        this.hasStart = hasStart;
    }

    /**
     * Opens the builder over {@code pieces}, keeping the screen it was opened from as
     * the one Back returns to.
     */
    public static void open (final List<DungeonPieceRegistry.DungeonPiece> pieces, final List<Boolean> hasStart)
    {
        // Never parent us to another builder screen: take over its parent instead.
        Screen parent = Minecraft.m_91087_().f_91080_;

        // If a builder is already showing, its parent is taken instead, so reopening never stacks
        // builders and Back skips past the old one.
        if (parent instanceof DungeonBuilderScreen old)
        {
            parent = old.parentScreen();
        }

        Minecraft.m_91087_().m_91152_(new DungeonBuilderScreen(pieces, hasStart, parent));
    }

    @Override
    protected String helpEntry ()
    {
        return "dndsheets:dm/dungeons";
    }

    @Override
    protected void buildRows ()
    {
        addRow(row("generate"), Icons.byPath("stat/d20"), b -> DungeonStyleGenerateScreen.open(this));
        addRow(row("draw"), Icons.byPath("ui/edit"), b -> DungeonTraceScreen.open("", "", "", 1, "", this));
        // The template count is read each time the rows are built, so the label shows the count at
        // that moment.
        addRow(row("templates", DungeonTemplates.list().size()), Icons.byPath("stat/ac"), b -> DungeonTemplateLibraryScreen.open(this));
        addRow(row("import"), Icons.byPath("stat/speed"), b -> DungeonMapPickScreen.open(this));
        // pieces and hasStart are held only to be passed on to the jigsaw list unchanged.
        addRow(row("jigsaw"), Icons.byPath("creature/construct"), b -> DungeonPieceListScreen.openFrom(this.pieces, this.hasStart, this));
        addRow(row("logic"), Icons.byPath("ui/edit"), b -> LogicHomeScreen.request());
    }

    /**
     * Title, then a separator and a grey hint about what the row makes.
     */
    private static MutableComponent row (final String key, final Object... args)
    {
        // Each row needs two keys, "row_<key>" and "row_<key>_hint". The args fill only the title;
        // the hint takes none.
        return Component.m_237110_("gui.dndsheets.dungeon_builder.row_" + key, args)
                .m_7220_(Component.m_237113_(" \u00b7 ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237115_("gui.dndsheets.dungeon_builder.row_" + key + "_hint").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
