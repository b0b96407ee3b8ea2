package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.veldavia.dndsheets.api.event.CharacterSwitchedEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The per-player "test mode" flag: an in-memory set of player UUIDs.
 *
 * <p><b>NOT PERSISTED.</b> A restart drops test mode, and so does logging out.
 *
 * <p>The flag reaches the client through the normal sheet field update ({@link #sync}).
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class TestMode {

    private TestMode() {}

    /** The players currently in test mode. */
    private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();

    /** Turn a player's test mode on or off. Callers own the permission check — this is a pure state
     *  write. */
    public static void set(final UUID player, final boolean on) {
        // The set is concurrent, so set may be called from any thread. Adding or removing twice
        // has no further effect.
        if (on) ON.add(player);
        else ON.remove(player);
    }

    public static boolean isOn(final UUID player) {
        return ON.contains(player);
    }

    /** Whether the sheet's owner ({@code ownerUuid}) is in test mode. No sheet parse while the set is
     *  empty; a missing or malformed {@code ownerUuid} answers false. */
    public static boolean isOn(final JsonObject sheet) {
        // Nothing in the sheet is read while the set is empty, which keeps this call cheap when
        // nobody is in test mode.
        if (ON.isEmpty() || sheet == null || !sheet.has("ownerUuid")) return false;
        try {
            return ON.contains(UUID.fromString(sheet.get("ownerUuid").getAsString()));
        } catch (IllegalArgumentException | UnsupportedOperationException | IllegalStateException ignored) {
            return false; // a garbled ownerUuid is "not on"
        }
    }

    /** Push the flag to the player as a {@code testMode} sheet field update. */
    public static void sync(final ServerPlayer player) {
        final JsonObject patch = new JsonObject();
        // False is sent as well, so a sync also clears the flag on the client.
        patch.addProperty("testMode", isOn(player.m_20148_()));
        DndsheetsMod.sendSheetFieldUpdate(player, patch);
    }

    /** Logout drops the player from the set. */
    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing here means every login starts with test mode off.
        ON.remove(event.getEntity().m_20148_());
    }

    /** After a character switch, re-send the flag to a player who is in test mode. */
    @SubscribeEvent
    public static void onCharacterSwitched(CharacterSwitchedEvent event) {
        // Only players in test mode are re-synced. Others get no update, because their flag is
        // already false.
        if (isOn(event.getPlayer().m_20148_())) sync(event.getPlayer());
    }
}
