/*
 * Reports whether a player is concentrating by checking for a concentratingOn key on the player's
 * server-side sheet.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;

/** Concentration: the spell a caster keeps up is the sheet's {@code concentratingOn}. */
public final class ConcentrationManager {
    private ConcentrationManager() {}

    public static boolean isConcentrating(ServerPlayer player) {
        JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
        // Any value under the key counts, and a player with no sheet is not concentrating.
        return sheet != null && sheet.has("concentratingOn");
    }
}
