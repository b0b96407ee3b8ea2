package net.veldavia.dndsheets.init;

import net.veldavia.dndsheets.client.gui.AdvancedRollEditorScreen;
import net.veldavia.dndsheets.client.gui.CharacterSheetScreen;
import net.veldavia.dndsheets.client.gui.RollEditorScreen;
import net.veldavia.dndsheets.client.gui.TestGUIScreen;
import net.veldavia.dndsheets.world.inventory.AdvancedRollEditorMenu;
import net.veldavia.dndsheets.world.inventory.CharacterSheetMenu;
import net.veldavia.dndsheets.world.inventory.RollEditorMenu;
import net.veldavia.dndsheets.world.inventory.TestGUIMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "dndsheets", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class DndsheetsModScreens {
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		event.register(DndsheetsModMenus.ADVANCED_ROLL_EDITOR.get(), (screenMenu, inventory, title) -> new AdvancedRollEditorScreen((AdvancedRollEditorMenu) screenMenu, inventory, title));
		event.register(DndsheetsModMenus.CHARACTER_SHEET.get(), (screenMenu, inventory, title) -> new CharacterSheetScreen((CharacterSheetMenu) screenMenu, inventory, title));
		event.register(DndsheetsModMenus.ROLL_EDITOR.get(), (screenMenu, inventory, title) -> new RollEditorScreen((RollEditorMenu) screenMenu, inventory, title));
		event.register(DndsheetsModMenus.TEST_GUI.get(), (screenMenu, inventory, title) -> new TestGUIScreen((TestGUIMenu) screenMenu, inventory, title));
	}
}
