package net.veldavia.dndsheets;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only preferences.
 */
public class ClientConfig {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue SHOW_ONBOARDING_HINTS;
    /** The magic/item FX level; only changes what THIS player sees and hears. */
    public static final ForgeConfigSpec.EnumValue<FxPrefs.FxLevel> FX_LEVEL;
    /** Roll/combat log visibility in chat; the combat panel keeps everything. */
    private static final ForgeConfigSpec.EnumValue<RollChat> ROLL_CHAT;
    /** Missing optional mods silenced by "Don't warn again" (sorted ids joined by ","). */
    private static final ForgeConfigSpec.ConfigValue<String> SILENCED_MISSING_MODS;

    /** What part of the rolls/combat log is posted in chat. */
    public enum RollChat { ALL, MINE_AND_IMPORTANT, NONE }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        SHOW_ONBOARDING_HINTS = builder.comment(
                "Onboarding: first-use tours over the dungeon importer and room editor, and the",
                "\"next step\" line after completing a first-steps milestone. The ? button, the help key, the",
                "first-steps path and the menu keep working when this is off.")
            .define("showOnboardingHints", true);

        FX_LEVEL = builder.comment(
                "Magic and item effects: FULL shows everything; REDUCED halves the new effects and",
                "drops their accents and the auras of lasting effects; OFF keeps only the combat effects that existed",
                "before (impacts, trails, areas). Only changes what THIS player sees and hears; chat messages never change.")
            .defineEnum("fxLevel", FxPrefs.FxLevel.FULL);

        ROLL_CHAT = builder.comment(
                "Roll and combat lines in chat: ALL shows every line; MINE_AND_IMPORTANT shows yours,",
                "the ones that affect you and the important ones (crits, natural 1s, downed, deaths, revivals); NONE hides",
                "them all. The combat panel and /dnd rolls keep everything. Player chat and commands are never hidden.")
            .defineEnum("rollChat", RollChat.ALL);

        SILENCED_MISSING_MODS = builder.comment(
                "Missing optional mods silenced with \"Don't warn again\" (sorted ids, comma-separated).",
                "The warning comes back when the set of missing mods changes. Empty = never silenced.")
            .define("silencedMissingMods", "");

        // Every define call must come before build; an entry added afterwards would not be part of
        // SPEC.
        SPEC = builder.build();
    }

    /**
     * Effect-level reads go through this rather than the config directly. Before the spec has been
     * loaded there is no customised value to honour, so the default is returned.
     */
    public static FxPrefs.FxLevel fxLevel() {
        return SPEC.isLoaded() ? FX_LEVEL.get() : FxPrefs.FxLevel.FULL;
    }

    public static RollChat rollChat() {
        // The fallback matches the "rollChat" default, so chat shows every line until the config
        // loads.
        return SPEC.isLoaded() ? ROLL_CHAT.get() : RollChat.ALL;
    }

    public static String silencedMissingMods() {
        // The empty fallback equals the "silencedMissingMods" default, meaning nothing is
        // silenced.
        return SPEC.isLoaded() ? SILENCED_MISSING_MODS.get() : "";
    }

    /** Remember a set of missing mods as not worth warning about (same config-before-load guard). */
    public static void silenceMissingMods(String signature) {
        // A silence request made before loading is dropped rather than kept for later, so the
        // warning can appear again.
        if (!SPEC.isLoaded()) return;
        SILENCED_MISSING_MODS.set(signature);
        // Written to disk at once so the choice outlasts a restart without waiting for another
        // config save.
        SPEC.save();
    }

    /** The same read-before-load guard as the other preferences. */
    public static boolean showOnboardingHints() {
        // Before loading this yields true, the same as the "showOnboardingHints" default, and the
        // short-circuit keeps the unloaded value from being read.
        return !SPEC.isLoaded() || SHOW_ONBOARDING_HINTS.get();
    }
}
