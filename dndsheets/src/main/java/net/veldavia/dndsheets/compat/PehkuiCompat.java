package net.veldavia.dndsheets.compat;

import net.veldavia.dndsheets.CreatureSize;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/** Pehkui compat: a creature's size scales with Pehkui when it is loaded.
 *
 * <p>Pehkui is only referenced through {@link PehkuiScale}, so its classes load only when
 * Pehkui is installed. */
public final class PehkuiCompat {
    private PehkuiCompat() {}

    /**
     * Read once when the class initialises, so a later change to the mod list is not seen.
     */
    private static final boolean LOADED = ModList.get().isLoaded("pehkui");

    public static boolean isLoaded() {
        return LOADED;
    }

    /** Applies {@code size} onto {@code entity} via Pehkui. No-op when Pehkui isn't installed. */
    public static void applySize(Entity entity, CreatureSize size) {
        if (!LOADED || entity == null) return;
        float scale = size.spaceScale();
        // PehkuiScale is reached only after the LOADED check, so its Pehkui imports never resolve
        // without Pehkui installed. An entity already at that scale (at first Pehkui's default of
        // 1) is skipped and nothing is set.
        if (scale == PehkuiScale.scale(entity)) return;
        PehkuiScale.setScale(entity, scale);
    }
}
