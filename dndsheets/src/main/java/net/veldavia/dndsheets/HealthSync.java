package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the hearts of players with the sync-health flag equal to the sheet. Heart *count* is a transient
 * attribute modifier and hearts-left are vanilla health; both are recomputed from the sheet every server tick.
 * With "sheet-health only" set it also prevents MC damage/heals entirely (the sheet owns health); without it it
 * stays a two-way mirror that detects external health changes on ticks where the sheet didn't change and
 * writes them back.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class HealthSync {
	private static final String MODIFIER_NAME = "dndsheets:sheet_max_health";
	private static final UUID MODIFIER = UUID.nameUUIDFromBytes(MODIFIER_NAME.getBytes(StandardCharsets.UTF_8));
	/**
	 * Per player: sheet hp, sheet temp, MC health and MC absorption at the end of the last synced
	 * tick; used to tell which side changed.
	 */
	private static final Map<UUID, float[]> LAST = new HashMap<>();
	private static Set<?> mobControlPlayers = null;
	private static boolean mobControlChecked = false;

	/** The player's sheet if it carries the sync-health flag, else null. */
	private static JsonObject syncedSheet(ServerPlayer player) {
		JsonObject sheet = SheetLoader.getServerSheet(player.getStringUUID());
		return sheet != null && SheetOps.flag(sheet, "syncHealth") ? sheet : null;
	}

	/** Whether the given player is currently in the mobcontrol mod's control mode. */
	private static boolean inMobControl(ServerPlayer player) {
		// The mobcontrol lookup runs only once; if it fails, no player is ever treated as in mob
		// control.
		if (!mobControlChecked) {
			mobControlChecked = true;
			if (ModList.get().isLoaded("mobcontrol")) {
				try {
					mobControlPlayers = (Set<?>) Class.forName("eclipse.MobControl").getField("playersInMobControlMode").get(null);
				} catch (Throwable ignored) {
				}
			}
		}
		return mobControlPlayers != null && mobControlPlayers.contains(player.getUUID());
	}

	/**
	 * Sets a transient ADDITION modifier on the given attribute, only updating when the value actually changed.
	 */
	private static void setModifier(ServerPlayer player, Attribute attribute, UUID id, String name, double amount) {
		AttributeInstance instance = player.getAttribute(attribute);
		AttributeModifier current = instance.getModifier(id);
		// Avoids rewriting an unchanged modifier every tick.
		if (current == null || current.getAmount() != amount) {
			if (current != null) {
				instance.removeModifier(id);
			}
			instance.addTransientModifier(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
		}
	}

	private static void clearModifier(ServerPlayer player) {
		AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
		if (max != null && max.getModifier(MODIFIER) != null) {
			max.removeModifier(MODIFIER);
			// Removing the bonus can leave health above the lowered maximum, so clamp it.
			if (player.getHealth() > player.getMaxHealth()) {
				player.setHealth(player.getMaxHealth());
			}
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			JsonObject sheet = syncedSheet(player);
			GameType mode = player.gameMode.getGameModeForPlayer();
			if (sheet == null || mode == GameType.CREATIVE || mode == GameType.SPECTATOR || inMobControl(player)) {
				// Not synced: forget the last state and drop the modifiers, but leave players
				// in mob control untouched.
				if (LAST.remove(player.getUUID()) != null && !inMobControl(player)) {
					clearModifier(player);
				}
				continue;
			}
			// Do not override health for dead/dying players.
			if (player.isDeadOrDying()) {
				continue;
			}
			int maxHp = SheetOps.maxHp(sheet);
			// hp defaults to maxHp when the field is absent and is clamped to 0..maxHp.
			int hp = Math.max(0, Math.min(maxHp, SheetOps.intField(sheet, "hitPoints", maxHp)));
			int temp = Math.max(0, SheetOps.intField(sheet, "hitPointsTemp", 0));

			// The modifier is the gap from the base value: base 20 and maxHp 35 give +15, so max
			// health is 35.
			setModifier(player, Attributes.MAX_HEALTH, MODIFIER, MODIFIER_NAME, maxHp - player.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
			// Absorption has no maximum attribute here, so temp hp needs no modifier: it is pushed in
			// directly with setAbsorptionAmount below.

			float[] last = LAST.get(player.getUUID());
			// Exact float comparison is sound because hp and temp were stored from ints.
			boolean sheetChanged = last == null || last[0] != hp || last[1] != temp;
			boolean sheetOnly = SheetOps.flag(sheet, "sheetHealthOnly");
			// The 0.01 tolerance ignores float noise in MC health.
			boolean mcChanged = last != null && (Math.abs(player.getHealth() - last[2]) > 0.01F
					|| Math.abs(player.getAbsorptionAmount() - last[3]) > 0.01F);
			if (sheetChanged || (mcChanged && sheetOnly)) {
				// The sheet wins (changed, or MC change under sheet-only): push the sheet values in.
				// Health never drops below 1 here.
				player.setHealth(Math.max(1, hp));
				player.setAbsorptionAmount(temp);
			} else if (mcChanged) {
				// Two-way mirror: an external change (incoming damage, regen) is read back.
				int newHp = Math.max(0, (int) Math.ceil(player.getHealth()));
				int newTemp = (int) Math.ceil(player.getAbsorptionAmount());
				if (newHp != hp || newTemp != temp) {
					hp = newHp;
					temp = newTemp;
					sheet.addProperty("hitPoints", String.valueOf(hp));
					sheet.addProperty("hitPointsTemp", String.valueOf(temp));
					SheetOps.commit(player, sheet);
				}
			}
			// Stored after any write, so the next tick compares MC values against what was just
			// set.
			LAST.put(player.getUUID(), new float[]{hp, temp, player.getHealth(), player.getAbsorptionAmount()});
		}
	}

	/** Whether health mutation should be prevented for this entity (sheet-health-only, synced). */
	private static boolean locked(Entity entity) {
		// Rereads the sheet on every event instead of caching the flag; creative players are never
		// locked.
		return entity instanceof ServerPlayer player
				&& !inMobControl(player)
				&& SheetOps.flag(syncedSheet(player), "sheetHealthOnly")
				&& player.gameMode.getGameModeForPlayer() != GameType.CREATIVE;
	}

	@SubscribeEvent
	public static void onDamage(LivingAttackEvent event) {
		// Damage that bypasses invulnerability still goes through.
		if (locked(event.getEntity()) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onHeal(LivingHealEvent event) {
		if (locked(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// A respawned player comes back at full sheet health.
		if (event.getEntity() instanceof ServerPlayer player && syncedSheet(player) != null) {
			// Restores hit points only and leaves temp hp as it is; removing LAST makes the next
			// tick push the sheet values in.
			JsonObject sheet = syncedSheet(player);
			sheet.addProperty("hitPoints", String.valueOf(SheetOps.maxHp(sheet)));
			SheetOps.commit(player, sheet);
			LAST.remove(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Drops state so that a rejoin is treated as a sheet change.
		LAST.remove(event.getEntity().getUUID());
	}
}
