package net.veldavia.dndsheets;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every spell moment maps to a small, <em>layered</em> palette of vanilla sounds, played through
 * {@link CombatFx#sound}.
 *
 * <h3>No new sound files</h3>
 * Every layer below is a vanilla sound id. An id that does not resolve is skipped, so a missing sound
 * degrades to silence on one layer, never a crash. The palette is data, not logic — to retune a moment,
 * edit {@link #PALETTE}, don't touch the mechanics.
 *
 * <h3>Magic-school sounds</h3>
 * The school drives the chosen cast moment via {@link #castMoment}, so a cast of each school reads
 * differently by ear.
 */
public final class SpellSounds {

    private SpellSounds() {}

    /** One layer of a moment: a vanilla sound id, its volume/pitch, and an optional server-side delay so
     *  layers can arpeggio rather than land as one identical stack. */
    public record Layer(String sound, float volume, float pitch, int delayTicks) {}

    /** Every distinct moment a spell passes through. */
    public enum Moment {
        CAST_ABJURATION, CAST_CONJURATION, CAST_DIVINATION, CAST_ENCHANTMENT,
        CAST_EVOCATION, CAST_ILLUSION, CAST_NECROMANCY, CAST_TRANSMUTATION, CAST_UNKNOWN,
        CHARGE_PULSE,
        IMPACT_SAVED,
        ITEM_RECEIVE, ITEM_ATTUNE, ITEM_UNATTUNE,
        CONCENTRATION_BREAK, CONCENTRATION_END
    }

    /**
     * Narrows the doubles to float, so the palette literals can be written without an f suffix.
     */
    private static Layer l(String s, double v, double p, int d) {
        return new Layer(s, (float) v, (float) p, d);
    }

    /**
     * The palette — vanilla ids only. The <em>first</em> layer of a moment is played with the essential
     * weight; the rest use the accent weight.
     */
    public static final Map<Moment, List<Layer>> PALETTE = buildPalette();

    private static Map<Moment, List<Layer>> buildPalette() {
        // Built once during class initialisation. Each moment's list order matters: index 0 is the
        // essential layer and gets delay 0, so it sounds at once.
        Map<Moment, List<Layer>> p = new EnumMap<>(Moment.class);

        // Cast layers describe the SCHOOL — crystalline ward / summoning circle / fiery blast…
        p.put(Moment.CAST_ABJURATION, List.of(
                l("block.amethyst_block.chime", 1.00, 0.80, 0),
                l("block.respawn_anchor.charge", 0.50, 1.40, 2),
                l("block.enchantment_table.use", 0.60, 1.20, 4)));
        p.put(Moment.CAST_CONJURATION, List.of(
                l("entity.evoker.prepare_summon", 0.90, 1.10, 0),
                l("entity.illusioner.prepare_mirror", 0.50, 1.30, 3),
                l("block.portal.ambient", 0.20, 1.80, 5)));
        p.put(Moment.CAST_DIVINATION, List.of(
                l("block.amethyst_cluster.break", 0.70, 1.60, 0),
                l("block.enchantment_table.use", 0.80, 1.00, 2),
                l("block.amethyst_block.resonate", 0.50, 1.80, 6)));
        p.put(Moment.CAST_ENCHANTMENT, List.of(
                l("entity.allay.ambient_with_item", 0.70, 1.20, 0),
                l("block.amethyst_block.resonate", 0.60, 1.00, 3)));
        p.put(Moment.CAST_EVOCATION, List.of(
                l("entity.evoker.cast_spell", 0.90, 1.00, 0),
                l("item.firecharge.use", 0.80, 0.90, 1),
                l("entity.blaze.shoot", 0.40, 1.20, 3)));
        p.put(Moment.CAST_ILLUSION, List.of(
                l("entity.illusioner.cast_spell", 0.90, 1.00, 0),
                l("entity.illusioner.mirror_move", 0.60, 1.20, 3),
                l("entity.enderman.teleport", 0.30, 0.60, 5)));
        p.put(Moment.CAST_NECROMANCY, List.of(
                l("particle.soul_escape", 1.00, 0.70, 0),
                l("entity.wither.ambient", 0.15, 1.60, 2),
                l("block.sculk_sensor.clicking", 0.50, 0.60, 4)));
        p.put(Moment.CAST_TRANSMUTATION, List.of(
                l("block.brewing_stand.brew", 0.80, 1.30, 0),
                l("block.amethyst_block.resonate", 0.60, 1.40, 2),
                l("block.bubble_column.upwards_inside", 0.50, 1.20, 4)));
        p.put(Moment.CAST_UNKNOWN, List.of(
                l("entity.evoker.cast_spell", 1.00, 1.00, 0),
                l("block.amethyst_block.chime", 0.40, 1.20, 2)));

        // The charge pulse: a single pitched note, raised by the charge progress in playCharge.
        p.put(Moment.CHARGE_PULSE, List.of(l("block.amethyst_block.resonate", 0.35, 0.70, 0)));

        // A save lands against the ward — a clear glassy strike.
        p.put(Moment.IMPACT_SAVED, List.of(
                l("block.amethyst_block.hit", 0.80, 1.20, 0),
                l("block.enchantment_table.use", 0.40, 1.60, 2)));

        // Inventory: receiving, attuning and unattuning an item.
        p.put(Moment.ITEM_RECEIVE, List.of(
                l("block.amethyst_cluster.place", 0.80, 1.40, 0),
                l("entity.allay.item_taken", 0.60, 1.20, 2)));
        p.put(Moment.ITEM_ATTUNE, List.of(
                l("block.enchantment_table.use", 1.00, 0.90, 0),
                l("block.amethyst_block.resonate", 0.70, 1.00, 3),
                l("block.respawn_anchor.set_spawn", 0.40, 1.40, 8)));
        p.put(Moment.ITEM_UNATTUNE, List.of(
                l("block.amethyst_block.resonate", 0.70, 0.60, 0),
                l("particle.soul_escape", 0.50, 1.20, 3)));

        // Concentration: breaks SHATTER, done is a quiet resolve.
        p.put(Moment.CONCENTRATION_BREAK, List.of(
                l("block.amethyst_cluster.break", 1.00, 0.70, 0),
                l("block.glass.break", 0.60, 1.30, 1),
                l("particle.soul_escape", 0.40, 1.00, 4)));
        // A single layer, so this moment only ever plays at the essential weight.
        p.put(Moment.CONCENTRATION_END, List.of(l("block.amethyst_block.resonate", 0.45, 0.70, 0)));
        return p;
    }

    /** The school → CAST moment mapping; any other school falls back to the unknown cast. */
    public static Moment castMoment(MagicSchool school) {
        // Switching on a null school throws NullPointerException. Any school not listed here falls
        // to the default.
        return switch (school) {
            case ABJURATION -> Moment.CAST_ABJURATION;
            case CONJURATION -> Moment.CAST_CONJURATION;
            case DIVINATION -> Moment.CAST_DIVINATION;
            case ENCHANTMENT -> Moment.CAST_ENCHANTMENT;
            case EVOCATION -> Moment.CAST_EVOCATION;
            case ILLUSION -> Moment.CAST_ILLUSION;
            case NECROMANCY -> Moment.CAST_NECROMANCY;
            case TRANSMUTATION -> Moment.CAST_TRANSMUTATION;
            default -> Moment.CAST_UNKNOWN;
        };
    }

    /** Per-play pitch jitter in [0.94, 1.06) so repeats never share a pitch. */
    public static float jitter() {
        // nextFloat is in [0, 1), which scales to [0.94, 1.06).
        return 0.94f + ThreadLocalRandom.current().nextFloat() * 0.12f;
    }

    /** Play a moment: the first layer with the essential weight, the rest with the accent weight — each
     *  delayed layer queued as server work so they arpeggio. No-op for an unmapped moment. */
    public static void play(Entity at, Moment moment,
                            FxPrefs.FxWeight essentialCategory, FxPrefs.FxWeight accentCategory) {
        // A zero shift leaves each layer's designed pitch unchanged.
        play(at, moment, essentialCategory, accentCategory, 0f);
    }

    /** The charge pulse, pitched up by the charge progress. */
    public static void playCharge(Entity at, float progress) {
        // Example: progress 0.5 gives 0.7 + 0.45 = 1.15 before jitter. Progress above about 1.2
        // runs into the 2.0 clamp in play.
        final float maxShift = 0.9f;   // pitch added at full progress
        play(at, Moment.CHARGE_PULSE, FxPrefs.FxWeight.ESSENTIAL, FxPrefs.FxWeight.ACCENT,
                progress * maxShift);
    }

    private static void play(Entity at, Moment moment,
                             FxPrefs.FxWeight essentialCategory, FxPrefs.FxWeight accentCategory,
                             float pitchShift) {
        // A moment with no palette entry plays nothing.
        List<Layer> layers = PALETTE.get(moment);
        if (layers == null) return;
        // Drawn once per play and shared by all layers, so their pitch ratios hold until the clamp
        // applies.
        float timbre = jitter();   // detune the whole moment together
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            SoundEvent ev = resolve(layer.sound());
            // A skipped layer keeps its index. If layer 0 fails to resolve, no layer plays at the
            // essential weight.
            if (ev == null) continue;
            // One shared jitter on top of the layer's designed pitch, clamped to 0.5..2.
            float pitch = Math.max(0.5f, Math.min(2.0f, (layer.pitch() + pitchShift) * timbre));
            // The weight comes from the list index, not from the order of the layers that actually
            // play.
            FxPrefs.FxWeight weight = i == 0 ? essentialCategory : accentCategory;
            if (layer.delayTicks() <= 0) {
                CombatFx.sound(at, ev, layer.volume(), pitch, weight);
            } else {
                // The event, pitch and weight are fixed now, so a delayed layer keeps this play's
                // jitter.
                DndsheetsMod.queueServerWork(layer.delayTicks(),
                        () -> CombatFx.sound(at, ev, layer.volume(), pitch, weight));
            }
        }
    }

    /** Resolve a vanilla sound id, or null when it isn't registered (skipped, never a crash). */
    private static SoundEvent resolve(String path) {
        // The namespace is always "minecraft", so only vanilla ids can resolve.
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", path));
    }

    /** Tail length in ticks (~1s). */
    public static final int TAIL_TICKS = 20;
}
