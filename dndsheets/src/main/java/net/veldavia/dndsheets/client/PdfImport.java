package net.veldavia.dndsheets.client;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SrdSpells;
import net.veldavia.dndsheets.client.gui.SpellEditorScreen;
import net.veldavia.dndsheets.importer.Roll20PdfImporter;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public class PdfImport {
	/** Set while an import is in progress, so a second one isn't started. */
	private static volatile boolean busy = false;
	/** Folder of the last imported file — the next picker opens there. */
	private static String lastDirectory = null;

	/**
	 * Opens the native "choose a PDF" dialog on its own thread, since it blocks until answered,
	 * then imports the chosen file.
	 */
	public static void chooseAndImport(Screen parent) {
		if (busy) return;
		busy = true;
		var thread = new Thread(() -> {
			String path = null;
			try (var stack = MemoryStack.stackPush()) {
				// tinyfd takes the patterns as an array of C strings. flip() leaves exactly the
				// one "*.pdf" entry readable.
				var filters = stack.mallocPointer(1);
				filters.put(stack.UTF8("*.pdf"));
				filters.flip();
				// The trailing separator makes the dialog open inside the folder.
				var start = lastDirectory != null ? lastDirectory + File.separator : System.getProperty("user.home") + File.separator;
				path = TinyFileDialogs.tinyfd_openFileDialog(Component.translatable("gui.dndsheets.import.pick").getString(), start, filters, "PDF", false);
			} catch (Throwable t) {
				DndsheetsMod.LOGGER.error("Couldn't open the file picker", t);
				Minecraft.getInstance().execute(() -> showError(Component.translatable("gui.dndsheets.import.no_picker")));
			}

			// Cancelling gives null, so busy is cleared here. A picker failure clears it in
			// showError().
			if (path != null) importFile(new File(path));
			else busy = false;
		}, "D&D Sheets PDF import");
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the PDF, then shows the confirm or error screen on the game thread. */
	public static void importFile(File file) {
		// Set here too, because the command path starts imports without chooseAndImport(). It is
		// cleared only once the confirm screen is answered or an error is shown.
		busy = true;
		try {
			lastDirectory = file.getAbsoluteFile().getParent();
			var result = Roll20PdfImporter.importFile(file);
			result.warnings.forEach(w -> DndsheetsMod.LOGGER.warn("PDF import: {}", w));
			// Screens are set on the game thread. This method runs on a worker thread.
			Minecraft.getInstance().execute(() -> confirm(result));
		} catch (Throwable t) {
			DndsheetsMod.LOGGER.error("PDF import failed for {}", file, t);
			// Some exceptions have no message, so their toString() is shown instead.
			Minecraft.getInstance().execute(() -> showError(Component.translatable("gui.dndsheets.import.failed", t.getMessage() == null ? t.toString() : t.getMessage())));
		}
	}

	/** Closes any open container menu before another screen is shown. */
	private static void leaveSheetMenu() {
		var mc = Minecraft.getInstance();
		// The player's own inventory menu is always open underneath, so only other menus are
		// closed.
		if (mc.player != null && mc.player.containerMenu != mc.player.inventoryMenu) mc.player.closeContainer();
	}

	/** Asks before the import overwrites the current sheet. */
	private static void confirm(Roll20PdfImporter.Result result) {
		leaveSheetMenu();

		var s = result.sheet;
		var name = s.has("characterName") ? s.get("characterName").getAsString() : "?";
		var cls = s.has("characterClass") ? s.get("characterClass").getAsString() : "";

		var message = Component.translatable("gui.dndsheets.import.confirm_body", cls, result.spellCount, result.attackCount)
				.append(result.warnings.isEmpty() ? Component.empty()
						: Component.literal("\n").append(Component.translatable("gui.dndsheets.import.warnings", result.warnings.size())));

		Minecraft.getInstance().setScreen(new ConfirmScreen(yes -> {
			// Cleared whichever answer is given, so another import can start.
			busy = false;
			if (yes) apply(s);
			SpellEditorScreen.returnToSheet();
		}, Component.translatable("gui.dndsheets.import.confirm_title", name), message));
	}

	private static void showError(Component message) {
		busy = false;
		leaveSheetMenu();
		Minecraft.getInstance().setScreen(new AlertScreen(SpellEditorScreen::returnToSheet,
				Component.translatable("gui.dndsheets.import.error_title"), message));
	}

	/** Layers the imported fields over a copy of the current sheet and sends it to the server. */
	static void apply(JsonObject imported) {
		var current = SheetLoader.getClientSheet();
		// Each imported top-level field replaces the current value whole. Nested objects and
		// arrays are not merged.
		var sheet = current != null ? current.deepCopy() : new JsonObject();
		for (var e : imported.entrySet()) {
			sheet.add(e.getKey(), e.getValue().deepCopy());
		}

		SheetLoader.validateSheet(sheet);
		// Fill in rolls the imported spells are missing.
		SrdSpells.fillMissingRolls(sheet.getAsJsonArray("spells"));
		SheetLoader.setClient(sheet);
		DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** {@code /dndsheets import <file>}: imports a typed path, for when the file picker can't be used. */
	@SubscribeEvent
	public static void registerCommands(RegisterClientCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("dndsheets")
				.then(Commands.literal("import").then(Commands.argument("file", StringArgumentType.greedyString()).executes(ctx -> {
					var path = StringArgumentType.getString(ctx, "file").trim();
					// Strip quotes around a typed path.
					if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) path = path.substring(1, path.length() - 1);

					var file = new File(path);
					if (!file.isFile()) {
						ctx.getSource().sendFailure(Component.translatable("gui.dndsheets.import.not_found", path));
						return 0;
					}
					// Reading the PDF runs off the game thread so the command returns at once.
					var thread = new Thread(() -> importFile(file), "D&D Sheets PDF import");
					thread.setDaemon(true);
					thread.start();
					return 1;
				}))));
	}
}
