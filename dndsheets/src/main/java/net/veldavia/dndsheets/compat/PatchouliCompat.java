/*
 * Opens a page of the guide book through Patchouli's API. Every call checks whether Patchouli is
 * loaded and returns early if it is not.
 */
package net.veldavia.dndsheets.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import vazkii.patchouli.api.PatchouliAPI;

/** Patchouli compat: the mod's guide book, opened at an entry when Patchouli is loaded. */
public final class PatchouliCompat {
    private PatchouliCompat() {}

    /** The guide book. */
    public static final ResourceLocation BOOK = new ResourceLocation("dndsheets", "guide");

    /** Opens the guide at {@code entry} (e.g. "dndsheets:first_steps/dice"); no-op without Patchouli. */
    public static void openEntry(String entry) {
        if (!ModList.get().isLoaded("patchouli")) return;
        // The entry must be a valid resource location, or the ResourceLocation constructor throws;
        // the 0 is the page index passed to openBookEntry.
        PatchouliAPI.get().openBookEntry(BOOK, new ResourceLocation(entry), 0);
    }
}
