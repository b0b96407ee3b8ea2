package net.veldavia.dndsheets.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.veldavia.dndsheets.ClientConfig;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.client.gui.CharacterSetupScreen;
import net.veldavia.dndsheets.client.gui.DmPanelScreen;
import net.veldavia.dndsheets.client.gui.ModsCheckScreen;
import net.veldavia.dndsheets.client.gui.PlayerSheetScreen;
import net.veldavia.dndsheets.client.gui.TurnControlScreen;
import net.veldavia.dndsheets.client.gui.WelcomeScreen;
import net.veldavia.dndsheets.compat.OptionalMods;
import net.veldavia.dndsheets.network.BrowseActionMessage;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side onboarding state: what the server reports as done, the hints that follow from it,
 * and the warning about optional mods missing on either side.
 *
 * <p>The screens read their onboarding state from here rather than each asking the server.
 * {@link #apply} is the whole of the inbound side.</p>
 */
@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public final class OnboardingClient {

    /** Has the server told us where we stand yet? */
    private static boolean synced;
    private static boolean welcomeSeen;
    private static boolean isDm;
    private static Set<String> done = new HashSet<>();
    private static int version;

    /** Marks sent this session, so a hint that fires twice costs one packet. */
    private static final Set<String> sentThisSession = new HashSet<>();

    /** milestone id -> the action that leads to it (see {@link #registerAction}). */
    private static final Map<String, Consumer<Screen>> ACTIONS = new HashMap<>();

    private OnboardingClient() {
    }

    /**
     * Everything is parsed into locals first, so a failure leaves the previous state untouched.
     */
    public static void apply(String json, boolean dm) {
        boolean welcome;
        Set<String> next = new HashSet<>();
        try {
            JsonObject sync = JsonParser.parseString(json).getAsJsonObject();
            // A missing field or a wrong type throws here and is caught below.
            welcome = sync.get("welcome").getAsBoolean();
            for (JsonElement e : sync.getAsJsonArray("done")) {
                next.add(e.getAsString());
            }
        } catch (RuntimeException malformed) {
            // A malformed answer is dropped rather than overwriting the last good one
            DndsheetsMod.LOGGER.debug("Ignored malformed onboarding SYNC", malformed);
            return;
        }

        Set<String> before = done;
        // The first sync after login suggests nothing, because every done milestone would look
        // new.
        boolean wasSynced = synced;

        synced = true;
        welcomeSeen = welcome;
        isDm = dm;
        done = next;
        // This bumps on every accepted sync, even when nothing changed.
        version++;

        if (wasSynced) {
            suggestNext(before);
        }
    }

    /**
     * When a visible milestone has newly been done, name the next one in a single action-bar
     * line. Nothing is shown while a turn-order HUD is active or when hints are turned off.
     */
    private static void suggestNext(Set<String> before) {
        boolean newVisible = false;
        for (OnboardingMilestones.Milestone m : OnboardingMilestones.visibleFor(isDm)) {
            // Only visible milestones count. Newly done hidden ones never trigger a hint.
            if (done.contains(m.id()) && !before.contains(m.id())) {
                newVisible = true;
            }
        }
        if (!newVisible || !ClientConfig.showOnboardingHints()) {
            return;
        }
        if (TurnHudState.active()) {
            return; // a live round owns the action bar
        }
        OnboardingMilestones.Milestone pending = nextPending();
        if (pending == null) {
            return; // everything this player can reach is done
        }
        // There may be no player, for example between worlds.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237110_(
                    "gui.dndsheets.onboarding.next",
                    Component.m_237115_(pending.titleKey()),
                    Component.m_237117_("key.dndsheets.dmpanel")
            ).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** The first visible milestone not yet done. */
    public static OnboardingMilestones.Milestone nextPending() {
        // "Next" follows the order of visibleFor. Null means all visible milestones are done.
        for (OnboardingMilestones.Milestone m : OnboardingMilestones.visibleFor(isDm)) {
            if (!done.contains(m.id())) {
                return m;
            }
        }
        return null;
    }

    /* ---- Optional mods ----------------------------------------------------------------- */

    /**
     * The server's loaded mods, as received. {@code null} until the server has sent them, in
     * which case no warning is shown.
     */
    private static Set<String> serverMods;

    /** Ticks left until the warning is checked, or -1 when none is scheduled. */
    private static int warnInTicks = -1;
    private static boolean warnPending;

    /** Delay after the server's mod list arrives before the warning is checked. */
    private static final int WARN_DELAY_TICKS = 80;

    public static void serverMods(String payload) {
        serverMods = OptionalMods.parse(payload);
        // Each new list restarts the full delay of 80 ticks, about four seconds at 20 ticks per
        // second.
        warnInTicks = WARN_DELAY_TICKS;
    }

    /** The server's loaded mods if it has sent them, otherwise {@code fallback}. */
    public static Set<String> knownServerMods(Set<String> fallback) {
        return serverMods != null ? serverMods : fallback;
    }

    private static boolean shouldWarn() {
        if (serverMods == null) {
            return false;
        }
        // An empty signature means nothing is mismatched, so there is nothing to warn about.
        String signature = OptionalMods.signature(ModsCheckScreen.clientMods(), serverMods);
        // A silenced signature stays quiet until the set of mismatched mods changes.
        return !signature.isEmpty() && !signature.equals(ClientConfig.silencedMissingMods());
    }

    /**
     * Opens the warning now if no screen is open; otherwise waits until the open screen closes.
     */
    private static void warnNowOrLater() {
        if (!shouldWarn()) {
            return;
        }
        if (Minecraft.m_91087_().f_91080_ == null) {
            ModsCheckScreen.open();
        } else {
            warnPending = true;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // This counts once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || warnInTicks < 0) {
            return;
        }
        // The decrement happens after the comparison. The check fires when the count reads 0,
        // which leaves it at -1 and stops it. Starting from 80, it fires on the 81st counted tick.
        if (warnInTicks-- == 0) {
            warnNowOrLater();
        }
    }

    /** The other half of {@link #warnNowOrLater}: shows a deferred warning once no screen is open. */
    @SubscribeEvent
    public static void onScreenClosed(ScreenEvent.Closing event) {
        if (!warnPending) {
            return;
        }
        // The runnable re-checks the flag and that no screen is open. If another screen opened
        // meanwhile, warnPending stays set and waits for that one to close.
        Minecraft.m_91087_().m_6937_(() -> {
            if (warnPending && Minecraft.m_91087_().f_91080_ == null) {
                warnPending = false;
                if (shouldWarn()) {
                    ModsCheckScreen.open();
                }
            }
        });
    }

    /* ---- State the screens read ------------------------------------------------------- */

    public static boolean synced() {
        return synced;
    }

    public static boolean welcomeSeen() {
        return welcomeSeen;
    }

    public static boolean isDm() {
        return isDm;
    }

    public static boolean isDone(String id) {
        return done.contains(id);
    }

    /** Bumped on every sync and on logout, so open screens can notice a change. */
    public static int version() {
        return version;
    }

    /**
     * Record a milestone the client witnessed. Once a milestone is known done here, or has gone
     * out this session, it is not sent again; {@code menu_opened} is sent every time.
     */
    public static void mark(String id) {
        // Done ids are skipped before add() is reached. Otherwise add() returns false for an id
        // already sent this session.
        if (!"menu_opened".equals(id) && (done.contains(id) || !sentThisSession.add(id))) {
            return;
        }
        send(OnboardingMessage.Action.MARK, id);
    }

    public static void send(OnboardingMessage.Action action, String payload) {
        // Nothing is queued. For mark() the id is already recorded in sentThisSession, so it is
        // not retried this session.
        if (Minecraft.m_91087_().m_91403_() == null) {
            return; // not in a world - nothing is listening
        }
        DndsheetsMod.PACKET_HANDLER.sendToServer(OnboardingMessage.toServer(action, payload));
    }

    /**
     * Register the action behind a milestone, given the screen it is invoked from. A milestone
     * without one simply offers nothing to press.
     */
    public static void registerAction(String milestoneId, Consumer<Screen> action) {
        // A later registration for the same id replaces the earlier one.
        ACTIONS.put(milestoneId, action);
    }

    public static Consumer<Screen> action(String milestoneId) {
        return ACTIONS.get(milestoneId);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // This returns to the fresh-start state. Bumping version lets open screens notice the
        // reset.
        synced = false;
        welcomeSeen = false;
        isDm = false;
        done = new HashSet<>();
        sentThisSession.clear();
        version++;
        // Null suppresses the mods warning until the next server's list arrives.
        serverMods = null;
        warnInTicks = -1;
        warnPending = false;
    }

    static {
        // Runs once when the class loads, before any screen can ask for an action.
        registerAction("dice", screen -> WelcomeScreen.open());
        registerAction("character_created", CharacterSetupScreen::open);
        registerAction("sheet_opened", PlayerSheetScreen::open);
        registerAction("dm_panel", DmPanelScreen::open);
        // Asks the server to start spawning monsters.
        registerAction("monster_spawned", screen -> DndsheetsMod.PACKET_HANDLER
                .sendToServer(new BrowseActionMessage(BrowseActionMessage.Action.SPAWN_MONSTERS, "")));
        registerAction("combat_started", screen -> TurnControlScreen.open());
    }
}
