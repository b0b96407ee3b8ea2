/*
 * Declares the Forge common config spec and reads its values, using built-in defaults while the
 * spec is not loaded so callers never need to check. The static block builds the spec once, before
 * any accessor can run.
 */
package net.veldavia.dndsheets;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-wide (common) rules: distances, monster difficulty and what runs on its own.
 */
public class Config {
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.IntValue FEET_PER_BLOCK;
    private static final ForgeConfigSpec.DoubleValue MONSTER_HP_SCALE;
    private static final ForgeConfigSpec.BooleanValue AUTO_TURNS;

    /** Things the mod may start by itself; each can be turned off. */
    public enum Rule { TURNS }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        FEET_PER_BLOCK = builder.comment(
                "Feet in one block, for distances in chat (/dnd distance).")
            .defineInRange("feetPerBlock", 5, 1, 100);

        MONSTER_HP_SCALE = builder.comment(
                "Difficulty: every monster's maximum HP is multiplied by this (1.0 = as written).")
            .defineInRange("monsterHpScale", 1.0, 0.1, 10.0);

        AUTO_TURNS = builder.comment(
                "Start turns by themselves when a creature turns hostile and no round is running.")
            .define("autoTurns", true);

        SPEC = builder.build();
    }

    public static int feetPerBlock() {
        // Before the spec loads this gives 5, the same as the spec's default.
        return SPEC.isLoaded() ? FEET_PER_BLOCK.get() : 5;
    }

    /** A monster's maximum HP after the difficulty scale; never below 1. */
    public static int scaleMonsterMaxHp(int maxHp) {
        double scale = SPEC.isLoaded() ? MONSTER_HP_SCALE.get() : 1.0;
        // For example, 7 HP at scale 0.1 rounds 0.7 up to 1; the floor of 1 keeps a monster from
        // starting with no hit points.
        return Math.max(1, (int) Math.round(maxHp * scale));
    }

    public static boolean auto(Rule rule) {
        return switch (rule) {
            // Turns start by themselves while the spec is not loaded, matching autoTurns' default
            // of true.
            case TURNS -> !SPEC.isLoaded() || AUTO_TURNS.get();
        };
    }
}
