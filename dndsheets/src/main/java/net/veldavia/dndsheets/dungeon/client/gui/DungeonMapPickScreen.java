package net.veldavia.dndsheets.dungeon.client.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.veldavia.dndsheets.DndPaths;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the files in {@code dungeon_maps/}, the folder dungeon maps are imported from;
 * picking one opens its import form.
 */
public class DungeonMapPickScreen extends ListPickerScreen
{
    @Override
    protected String helpEntry ()
    {
        return "dndsheets:dm/dungeons";
    }

    public static final Path MAPS_DIR = DndPaths.ROOT.resolve("dungeon_maps");

    /** Computed while building rows, so the empty state can say whether the folder was actually empty. */
    private boolean none;

    private DungeonMapPickScreen (final Screen parent)
    {
        super(Component.m_237115_("gui.dndsheets.dungeon_map.pick_title"), parent);
    }

    public static void open (final Screen parent)
    {
        Minecraft.m_91087_().m_91152_(new DungeonMapPickScreen(parent));
    }

    @Override
    protected void buildRows ()
    {
        List<Path> files = files();

        // Set only in buildRows, so emptyMessage relies on the rows having been built first.
        this.none = files.isEmpty();

        for (final Path file : files)
        {
            addRow(Component.m_237113_(file.getFileName().toString()),
                    b -> Minecraft.m_91087_().m_91152_(new DungeonMapImportScreen(file, this)));
        }
    }

    private static List<Path> files ()
    {
        try
        {
            // Create the folder even if it stays empty, so there is a place to put maps.
            Files.createDirectories(MAPS_DIR);

            try (Stream<Path> entries = Files.list(MAPS_DIR))
            {
                // Only regular files are listed, sorted by path. Subfolders are skipped and any
                // file extension is offered.
                return entries.filter(Files::isRegularFile).sorted().toList();
            }
        }
        catch (final IOException e)
        {
            // A failure to create or list the folder shows the same empty state as an empty
            // folder.
            return List.of();
        }
    }

    @Override
    protected Component emptyMessage ()
    {
        // Null when there are rows.
        return this.none ? Component.m_237110_("gui.dndsheets.dungeon_map.empty", MAPS_DIR.toAbsolutePath().normalize().toString()) : null;
    }
}
