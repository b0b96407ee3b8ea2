/*
 * Registers six keys under one controls category on the mod event bus, and polls them once per
 * client tick on the game event bus. The nested listener checks each key at the end of a tick and
 * hands off to a screen opener, or for QUICK_CAST to quickCast, which sends the held item's quick
 * spell as a creature action. DM_PANEL opens one of two panels, chosen by OnboardingClient.isDm.
 */
package net.veldavia.dndsheets.init;

import org.lwjgl.glfw.GLFW;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SpellRegistry;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.gui.DmPanelScreen;
import net.veldavia.dndsheets.client.gui.GrimoireScreen;
import net.veldavia.dndsheets.client.gui.KeyReferenceScreen;
import net.veldavia.dndsheets.client.gui.PlayerPanelScreen;
import net.veldavia.dndsheets.client.gui.PlayerSheetScreen;
import net.veldavia.dndsheets.client.gui.SpellWheelScreen;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's key mappings, in their own category of the controls screen. HELP is read by the
 * screens (through ScreenHelp), which get key presses while they are open; with no screen open it
 * shows the key reference. With no screen open the others open the sheet, the spell wheel and the
 * grimoire, or cast the staff's spell at the creature in the crosshair.
 */
@Mod.EventBusSubscriber(modid = "dndsheets", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class DndsheetsModKeyMappings {
	/**
	 * CATEGORY is the translation key that groups all six mappings in the controls screen; the
	 * GLFW constants are only each mapping's default key.
	 */
	public static final String CATEGORY = "key.categories.dndsheets";
	public static final KeyMapping CHARACTER = new KeyMapping("key.dndsheets.character", GLFW.GLFW_KEY_K, CATEGORY);
	public static final KeyMapping SPELL_WHEEL = new KeyMapping("key.dndsheets.spell_wheel", GLFW.GLFW_KEY_R, CATEGORY);
	public static final KeyMapping GRIMOIRE = new KeyMapping("key.dndsheets.grimoire", GLFW.GLFW_KEY_B, CATEGORY);
	public static final KeyMapping QUICK_CAST = new KeyMapping("key.dndsheets.quick_cast", GLFW.GLFW_KEY_V, CATEGORY);
	public static final KeyMapping DM_PANEL = new KeyMapping("key.dndsheets.dmpanel", GLFW.GLFW_KEY_M, CATEGORY);
	public static final KeyMapping HELP = new KeyMapping("key.dndsheets.help", GLFW.GLFW_KEY_H, CATEGORY);

	/**
	 * Runs on the MOD bus named in the class annotation; a mapping that is declared above but not
	 * passed to event.register here is never handed to the game.
	 */
	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(CHARACTER);
		event.register(SPELL_WHEEL);
		event.register(GRIMOIRE);
		event.register(QUICK_CAST);
		event.register(DM_PANEL);
		event.register(HELP);
	}

	/**
	 * This annotation names no bus, so it uses the default game bus, where client tick events are
	 * posted; the outer class's MOD bus would not reach onClientTick.
	 */
	@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
	public static class KeyEventListener {
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Returns before any key is checked unless this is the END phase and
			// Minecraft.m_91087_().f_91080_ is null, so a key acts at most once per tick and only
			// in that state.
			if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91080_ != null) return;
			// Each key has its own independent check, so two keys pressed in the same tick both
			// act, in this order.
			if (HELP.m_90859_()) KeyReferenceScreen.open(null);
			if (CHARACTER.m_90859_()) PlayerSheetScreen.toggle();
			if (SPELL_WHEEL.m_90859_()) SpellWheelScreen.tryOpen();
			if (GRIMOIRE.m_90859_()) GrimoireScreen.open(null);
			if (QUICK_CAST.m_90859_()) quickCast();
			if (DM_PANEL.m_90859_()) {
				// Both panels share one key; a client for which OnboardingClient.isDm is false
				// gets PlayerPanelScreen and never reaches DmPanelScreen from here.
				if (OnboardingClient.isDm()) DmPanelScreen.open(null);
				else PlayerPanelScreen.open(null);
			}
		}

		/** Casts the held staff's active spell at the creature under the crosshair. */
		private static void quickCast() {
			Minecraft mc = Minecraft.m_91087_();
			// With mc.f_91074_ null the spell id stays null and nothing is sent; a null result
			// from SpellRegistry.quickSpellIdOf also sends nothing.
			String spellId = mc.f_91074_ == null ? null : SpellRegistry.quickSpellIdOf(mc.f_91074_.m_21205_());
			// Only an EntityHitResult sends. The action string is "spell:" plus the id, so an id
			// of fire_bolt gives "spell:fire_bolt"; the target is the hit entity's m_19879_ value
			// and the last argument is empty.
			if (spellId != null && mc.f_91077_ instanceof EntityHitResult hit) {
				DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(hit.m_82443_().m_19879_(), "spell:" + spellId, ""));
			}
		}
	}
}
