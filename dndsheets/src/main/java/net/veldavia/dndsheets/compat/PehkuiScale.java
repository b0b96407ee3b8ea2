package net.veldavia.dndsheets.compat;

import net.minecraft.world.entity.Entity;

import virtuoel.pehkui.api.ScaleTypes;

/** Isolates the Pehkui API so {@link PehkuiCompat} can soft-reference it: every Pehkui class
 * loads lazily from this method body, which only runs when Pehkui is actually installed. */
final class PehkuiScale {
    private PehkuiScale() {}

    static float scale(Entity entity) {
        return ScaleTypes.BASE.getScaleData(entity).getScale();
    }

    static void setScale(Entity entity, float scale) {
        // Current and target scale are set to the same value, so the entity starts at the final
        // size instead of growing toward it.
        ScaleTypes.BASE.getScaleData(entity).setScale(scale);
        ScaleTypes.BASE.getScaleData(entity).setTargetScale(scale);
    }
}
