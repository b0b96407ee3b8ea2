/*
 * Resolves the mod's own folder under the game directory once, when the class is first loaded.
 */
package net.veldavia.dndsheets;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Where the mod keeps its files: {@code <game dir>/dndsheets}. */
public final class DndPaths {
    public static final Path ROOT = FMLPaths.GAMEDIR.get().resolve("dndsheets");

    private DndPaths() {}
}
