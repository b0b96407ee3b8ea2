package net.veldavia.dndsheets.compat;

import net.toonilooni.rollforinitiative.api.RollForInitiativeClientApi;

/// Client-side wrappers over the rollforinitiative api - touch these only from client-only code
/// (screens, @EventBusSubscriber(dist = Dist.CLIENT) classes), since they load
/// net.toonilooni.rollforinitiative.api.RollForInitiativeClientApi.
public final class RfiClientCompat {
	private RfiClientCompat() {}

	/**
	 * These are one-line pass-throughs. Calling any of them without rollforinitiative loaded fails
	 * to find the api class, so check Mods.ROLL_FOR_INITIATIVE first.
	 */
	public static boolean inCombat() {return RollForInitiativeClientApi.inCombat();}
	public static boolean inFight() {return RollForInitiativeClientApi.inFight();}
	public static String summary() {return RollForInitiativeClientApi.summary();}
	public static boolean isDm() {return RollForInitiativeClientApi.isDm();}
	public static String dmName() {return RollForInitiativeClientApi.dmName();}
	public static boolean trackerShown() {return RollForInitiativeClientApi.trackerShown();}
	public static void toggleTracker() {RollForInitiativeClientApi.toggleTracker();}

	public static void send(String action) {RollForInitiativeClientApi.send(action);}
}
