/*
 * Sends combat particles, sounds and hotbar lines from the server, filtering them for each viewer.
 * Each effect walks the level's players and skips those beyond RANGE or whose FxPrefs level does
 * not allow the effect's weight. For keyed effects, FxPrefs.firstThisTick keeps an effect from
 * repeating for the same viewer within one tick. Particle counts are scaled per viewer through
 * FxPrefs.countFor, so the same effect can look different to each player.
 */
package net.veldavia.dndsheets;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side combat effects: particles and sounds sent on the level to each viewer nearby, as far
 * as that viewer's {@link FxPrefs} level allows, and action-bar lines.
 */
public final class CombatFx {
    /** How far away a player still sees and hears an effect, in blocks. */
    private static final double RANGE = 32.0;

    private CombatFx() {}

    /** A monster appears: a puff of smoke and the conjuration sound. */
    public static void monsterSpawn(Entity entity) {
        // Effects run only on a server level; on any other level the call does nothing.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        // No once-key is passed, so a spawn always shows, even when several monsters appear in the
        // same tick.
        particles(level, ParticleTypes.POOF, entity.m_20182_(), 20, FxPrefs.FxWeight.CORE, null);
        SpellSounds.play(entity, SpellSounds.Moment.CAST_CONJURATION, FxPrefs.FxWeight.CORE, FxPrefs.FxWeight.ACCENT);
    }

    /** A line over the player's hotbar. */
    public static void actionBar(ServerPlayer player, Component line) {
        player.m_5661_(line, true);
    }

    /** A sound at an entity. */
    public static void sound(Entity at, SoundEvent sound, float volume, float pitch, FxPrefs.FxWeight weight) {
        if (at.m_9236_() instanceof ServerLevel level) sound(level, at.m_20182_(), sound, volume, pitch, weight);
    }

    /** A sound at a place, heard once a tick by each player nearby whose fx level allows its weight. */
    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch,
                             FxPrefs.FxWeight weight) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // Range and fx level are checked before the per-tick key, so a viewer who is skipped
            // here never uses up that key.
            if (viewer.m_20182_().m_82554_(at) > RANGE || !FxPrefs.allows(FxPrefs.level(viewer), weight)) continue;
            // The key is built from the sound event's string form, so the same sound triggered
            // twice in one tick plays once for each viewer.
            if (FxPrefs.firstThisTick(viewer, "sound:" + sound)) {
                // Each viewer is sent its own sound, so players filtered out above hear nothing.
                viewer.playNotifySound(sound, SoundSource.PLAYERS, volume, pitch);
            }
        }
    }

    /** The shimmer around a concentrating caster. */
    public static void concentrationAura(ServerPlayer player) {
        // Keyed per caster, so repeated calls in one tick show the shimmer only once to each
        // viewer.
        particles(player.m_284548_(), ParticleTypes.ENCHANT, player.m_20182_(), 6, FxPrefs.FxWeight.AURA,
                "concentration:" + player.m_19879_());
    }

    /** The glow of a temporary resistance, by damage type: flames for fire, snow for cold. */
    public static void resistanceAura(ServerPlayer player, String damageType) {
        // The type is normalized first, so "Fire damage" and "FIRE" both pick flames; any other
        // type gets the generic sparkle.
        ParticleOptions type = switch (DamageTypes.normalize(damageType)) {
            case "fire" -> ParticleTypes.FLAME;
            case "cold" -> ParticleTypes.SNOWFLAKE;
            default -> ParticleTypes.ENCHANTED_HIT;
        };
        // The key uses the raw damageType rather than the normalized one, so "Fire" and "fire"
        // count as separate effects for the once-a-tick check.
        particles(player.m_284548_(), type, player.m_20182_(), 4, FxPrefs.FxWeight.AURA,
                "resist:" + damageType + ":" + player.m_19879_());
    }

    /** A magic item put on: sparkles that grow with its rarity. */
    public static void itemEquipped(ServerPlayer player, String rarity) {
        // The count is 8 times the rarity scale, rounded: a scale of 1.5 gives 12 particles before
        // each viewer's fx level adjusts the number.
        particles(player.m_284548_(), ParticleTypes.ENCHANT, player.m_20182_(),
                (int) Math.round(8 * ItemRarity.scale(rarity)), FxPrefs.FxWeight.CORE, null);
        SpellSounds.play(player, SpellSounds.Moment.ITEM_RECEIVE, FxPrefs.FxWeight.CORE, FxPrefs.FxWeight.ACCENT);
    }

    /** Particles for each viewer nearby, counted by its fx level; {@code once} shows them at most once a tick. */
    private static void particles(ServerLevel level, ParticleOptions type, Vec3 at, int count,
                                  FxPrefs.FxWeight weight, String once) {
        for (ServerPlayer viewer : level.m_6907_()) {
            FxPrefs.FxLevel fx = FxPrefs.level(viewer);
            if (viewer.m_20182_().m_82554_(at) > RANGE || !FxPrefs.allows(fx, weight)) continue;
            // The check is per viewer, so one viewer having seen a keyed effect this tick does not
            // stop another viewer from seeing it.
            if (once != null && !FxPrefs.firstThisTick(viewer, once)) continue;
            // Particles are sent to this viewer only, with 1.0 added to the middle coordinate, a
            // spread of 0.5 on each axis and a speed of 0.02.
            level.sendParticles(viewer, type, false, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                    FxPrefs.countFor(fx, weight, count), 0.5, 0.5, 0.5, 0.02);
        }
    }
}
