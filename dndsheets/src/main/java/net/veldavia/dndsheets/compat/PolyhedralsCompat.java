package net.veldavia.dndsheets.compat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.geryu.polyhedrals.api.BroadcastMode;
import net.geryu.polyhedrals.api.PhysicalRollGroupEvent;
import net.geryu.polyhedrals.api.PolyhedralsAPI;
import net.veldavia.dndsheets.RollService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;

/// polyhedrals: throws real, physical dice and reports the result back to the dice service.
public final class PolyhedralsCompat {
	/**
	 * The landing listener is added on the first throw, and only once. Without this flag every
	 * throw would add another listener, and each result would be reported again.
	 */
	private static boolean listening = false;

	private PolyhedralsCompat() {}

	/// Spawns a physical roll for the expression; returns the roll-group id, or null.
	@Nullable
	public static UUID throwDice(ServerPlayer player, String expression) {
		if (!listening) {
			MinecraftForge.EVENT_BUS.addListener(PolyhedralsCompat::onLanded);
			listening = true;
		}
		// Polyhedrals broadcasts nothing itself; the result is reported through RollService when
		// the dice land.
		return PolyhedralsAPI.newRoll(expression)
				.underhand(player, InteractionHand.MAIN_HAND)
				.broadcast(BroadcastMode.NONE)
				.spawn();
	}

	private static void onLanded(PhysicalRollGroupEvent event) {
		// The group id matches the UUID that throwDice returned for this roll.
		RollService.physicalResult(event.getGroupId(), event.getResult().rolls(), event.getResult().total());
	}
}
