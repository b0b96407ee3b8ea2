package net.veldavia.dndsheets.compat;

import net.minecraftforge.fml.ModList;

/// Optional mod compatibility: flags for whether other mods are loaded.
public final class Mods {
	/// Whether the rollforinitiative mod (the initiative tracker) is loaded.
	public static final boolean ROLL_FOR_INITIATIVE = ModList.get().isLoaded("rollforinitiative");

	/**
	 * This class holds static flags only and is never instantiated.
	 */
	private Mods() {}
}
