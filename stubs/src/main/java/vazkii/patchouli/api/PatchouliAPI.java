// Stand-in for the Patchouli API, written for this project from how its code calls it; not the real mod.
package vazkii.patchouli.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The entry point of the guide-book mod: opens a book at an entry, as a screen titled with both. */
public final class PatchouliAPI {
    private static final PatchouliAPI INSTANCE = new PatchouliAPI();

    public static PatchouliAPI get() {
        return INSTANCE;
    }

    public void openBookEntry(ResourceLocation book, ResourceLocation entry, int page) {
        // This stub ignores page and shows a plain titled screen; Patchouli opens its book GUI at
        // that page.
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237113_("Book " + book + ": " + entry)) { });
    }
}
