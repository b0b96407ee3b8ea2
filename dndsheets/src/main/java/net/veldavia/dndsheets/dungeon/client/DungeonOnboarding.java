package net.veldavia.dndsheets.dungeon.client;

import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.dungeon.client.gui.DungeonMapPickScreen;
import net.veldavia.dndsheets.dungeon.client.gui.DungeonTraceScreen;

/** Registers the onboarding completion actions for the dungeon features
 * (see `client/OnboardingClient` for how a prereq's `action` resolves to one). */
public final class DungeonOnboarding {
    private DungeonOnboarding() {}

    /**
     * These ids must match the keys the server marks; "room_drawn" is marked on every paste.
     */
    public static void registerActions() {
        OnboardingClient.registerAction("dungeon_import", DungeonMapPickScreen::open);
        // Opens the trace screen with empty fields over the parent screen.
        OnboardingClient.registerAction("room_drawn",
                parent -> DungeonTraceScreen.open("", "", "", 1, "", parent));
    }
}
