/*
 * Lists every player in the client connection's player list, sorted by name regardless of case,
 * and hands the picked player's UUID string to the callback. open records the current screen as
 * the parent. A row's press restores that parent first and only then calls onPick. That way
 * anything the callback opens replaces the parent rather than being replaced by it.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Picks one online player, listed by name from the client connection's player list. The pick
 * brings back the screen this was opened over, then hands the player's UUID on, so a screen the
 * callback opens stays open.
 */
public class PlayerPickerScreen extends ListPickerScreen {
    private final Consumer<String> onPick;

    private PlayerPickerScreen(Component title, Consumer<String> onPick, Screen parent) {
        super(title, parent);
        this.onPick = onPick;
    }

    /** Opens the picker over the current screen; {@code onPick} gets the UUID as a string. */
    public static void open(Component title, Consumer<String> onPick) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new PlayerPickerScreen(title, onPick, mc.f_91080_));
    }

    @Override
    protected void buildRows() {
        // The connection's collection is copied into a new list, so sorting never reorders the
        // original.
        List<PlayerInfo> players = new ArrayList<>(Minecraft.m_91087_().m_91403_().m_105142_());
        players.sort(Comparator.comparing(info -> info.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER));
        for (PlayerInfo info : players) {
            // The UUID is turned into a string outside the lambda, so each row captures its own
            // player's id.
            String id = info.m_105312_().getId().toString();
            addRow(Component.m_237113_(info.m_105312_().getName()), b -> {
                Minecraft.m_91087_().m_91152_(parentScreen());
                onPick.accept(id);
            });
        }
    }

    @Override
    protected Component emptyMessage() {
        return Component.m_237115_("gui.dndsheets.player_picker.empty");
    }
}
