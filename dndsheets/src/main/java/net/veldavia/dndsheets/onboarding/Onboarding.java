package net.veldavia.dndsheets.onboarding;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.TurnManager;
import net.veldavia.dndsheets.compat.OptionalMods;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.veldavia.dndsheets.network.ScreenActionMessage;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PermissionsChangedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-authoritative onboarding logic. The two entry points: {@link #onLogin}
 * (migration + the one-time welcome prompt) and {@link #mark} (setting a milestone).
 *
 * <p>The state is stored in the {@code PlayerPersisted} sub-tag of the player's
 * persistent data, so it is tied to the player rather than to a character sheet.
 *
 * <p>{@link #reset} also clears the data of an unknown {@code v}: the explicit
 * reset wins over the read-only guard.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class Onboarding {
    /** Storage key under the PlayerPersisted sub-tag. */
    static final String KEY = "dndsheets_onboarding";

    private Onboarding() {}

    /** Player-scoped sub-tag, created on first access. */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_("PlayerPersisted")) {
            data.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return data.m_128469_("PlayerPersisted");
    }

    public static boolean hasState(ServerPlayer player) {
        return root(player).m_128441_(KEY);
    }

    public static OnboardingState state(ServerPlayer player) {
        return OnboardingState.fromTag(root(player).m_128469_(KEY));
    }

    /** Writes the state; a read-only (foreign-version) state is never written over. */
    private static void save(ServerPlayer player, OnboardingState state) {
        // A foreign-version tag is never overwritten here. Only reset gets past this, because it
        // clears the foreign payload first.
        if (state.readOnly()) return;
        root(player).m_128365_(KEY, state.toTag());
    }

    public static boolean isDone(ServerPlayer player, String id) {
        return state(player).isDone(id);
    }

    /**
     * Sets a milestone and, if it was new, syncs the state to the client.
     * Already-reached milestones are a no-op (no write, no traffic).
     */
    public static void mark(ServerPlayer player, String id) {
        OnboardingState state = state(player);
        // Returns false for an already-reached id or a read-only state, so neither case writes or
        // sends a packet.
        if (!state.mark(id, System.currentTimeMillis())) return;
        save(player, state);
        sync(player);
    }

    /** Marks the welcome prompt as seen, including a pending one. */
    public static void dismissWelcome(ServerPlayer player) {
        OnboardingState state = state(player);
        // The state is saved only when something changed. An unchanged or read-only state is left
        // as stored.
        if (state.dismissWelcome()) save(player, state);
        sync(player); // always the current state
    }

    /** Full reset — including the data of a foreign version. */
    public static void reset(ServerPlayer player) {
        OnboardingState state = state(player);
        state.reset();
        save(player, state);
        sync(player);
    }

    /** Sends the full state and the player's DM flag to the client. */
    public static void sync(ServerPlayer player) {
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                OnboardingMessage.sync(state(player).toSyncJson(), DndsheetsMod.canActAsDm(player)));
    }

    /** Resyncs all online players. */
    public static void syncAll(MinecraftServer server) {
        // A null server is accepted and does nothing.
        if (server == null) return;
        server.m_6846_().m_11314_().forEach(Onboarding::sync);
    }

    public static void openWelcome(ServerPlayer player) {
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new ScreenActionMessage(ScreenActionMessage.Action.ONBOARDING_OPEN));
    }

    /**
     * Login: migrate from the sheet (only for players without state), always
     * sync, and open the welcome prompt once. "Seen" is set upon opening.
     *
     * <p>The welcome opens 60 ticks after login. A player who is a participant
     * in an encounter by then only gets {@code pendingWelcome} set; the prompt
     * is then opened by {@link #openPendingWelcomes}.
     */
    public static void onLogin(ServerPlayer player) {
        // Migration runs only when no key is stored. A player with a foreign-version tag counts as
        // having state and is not migrated.
        if (!hasState(player)) {
            JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            save(player, OnboardingState.migrate(sheet));
        }
        sync(player);
        // loaded optional mods are sent regardless of the welcome prompt
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new OnboardingMessage(OnboardingMessage.Action.SERVER_MODS, OptionalMods.loaded(), false));
        // This is checked after migration, so a legacy "onboarded" sheet flag already suppresses
        // the prompt.
        if (state(player).welcomeSeen()) return;
        // after a short delay, open the welcome unless the player is in an encounter
        UUID id = player.m_20148_();
        MinecraftServer server = player.m_20194_();
        DndsheetsMod.queueServerWork(60, () -> {
            ServerPlayer here = server.m_6846_().m_11259_(id);
            // The player went offline. The welcome stays unseen, so the next login schedules it
            // again.
            if (here == null) return;
            OnboardingState state = state(here);
            // Checked again because the state may have changed during the delay, for example
            // through dismissWelcome.
            if (state.welcomeSeen()) return;
            if (TurnManager.isParticipant(here)) {
                // do not open — postpone (only written if it changed)
                if (state.postponeWelcome()) save(here, state);
                return;
            }
            state.dismissWelcome(); // marks the welcome as seen
            save(here, state);
            openWelcome(here);
            sync(here);
        });
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) onLogin(player);
    }

    /** Opens the deferred welcome for every online player whose welcome was postponed. */
    public static void openPendingWelcomes(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            OnboardingState state = state(player);
            // dismissWelcome clears the pending flag, so a second call opens nothing for this
            // player.
            if (!state.pendingWelcome()) continue;
            state.dismissWelcome();
            save(player, state);
            openWelcome(player);
            sync(player);
        }
    }

    /** Permissions changed → resync so the client sees the current DM flag. */
    @SubscribeEvent
    public static void onPermissionChange(PermissionsChangedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The sync runs one tick later instead of inside the event handler.
            DndsheetsMod.queueServerWork(1, () -> sync(player));
        }
    }
}
