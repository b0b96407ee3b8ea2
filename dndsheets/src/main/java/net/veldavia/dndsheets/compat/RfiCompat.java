package net.veldavia.dndsheets.compat;

import net.veldavia.dndsheets.SpellPacks;
import net.minecraft.server.level.ServerPlayer;
import net.toonilooni.rollforinitiative.api.RollForInitiativeApi;

/// rollforinitiative integration: the tracker talks to dndsheets through a character provider
/// registered here, and dndsheets' combat code drives the tracker through this class.
public final class RfiCompat {
	private RfiCompat() {}

	/**
	 * This references the rollforinitiative api directly, so call it only when that mod is loaded.
	 * It registers the provider the tracker uses to read sheets and to run rolls.
	 */
	public static void init() {
		RollForInitiativeApi.setCharacterProvider(new SheetCharacters());
		// reload the spell packs whenever rollforinitiative reloads
		RollForInitiativeApi.addReloadListener(SpellPacks::reload);
	}

	/// Tells the tracker that player's character sheet changed.
	public static void sheetChanged(ServerPlayer player) {
		RollForInitiativeApi.characterChanged(player);
	}

	/// True while the player is part of an active fight.
	public static boolean isInFight(ServerPlayer player) {
		return RollForInitiativeApi.isInFight(player);
	}

	/// Reports a finished initiative roll total to the tracker.
	public static void initiativeRolled(ServerPlayer player, int total) {
		RollForInitiativeApi.initiativeRolled(player, total);
	}
}
