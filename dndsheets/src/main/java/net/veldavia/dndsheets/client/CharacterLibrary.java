package net.veldavia.dndsheets.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The player's characters, kept as one JSON file each in {@code dndsheets/characters/} under the
 * game directory. Which character is played where is kept in {@link #selection}, keyed by world
 * or server. {@link #received} prefers the character already chosen for this place over the
 * sheet the server sends on joining.
 */
@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public class CharacterLibrary {
	/** The key holding a character's id. */
	public static final String ID = "characterId";

	private static final Path DIR = FMLPaths.GAMEDIR.get().resolve("dndsheets").resolve("characters");
	/**
	 * Lives beside the character files and also ends in .json, so all() has to skip it by path.
	 */
	private static final Path SELECTION = DIR.resolve("selection.json");

	/**
	 * False until the first sheet arrives after joining. Reset on both login and logout so one
	 * connection's choice doesn't carry into the next.
	 */
	private static boolean chosen = false;

	/** Every character, by name. */
	public static List<JsonObject> all() {
		var out = new ArrayList<JsonObject>();
		try {
			Files.createDirectories(DIR);
			try (Stream<Path> files = Files.list(DIR)) {
				// Includes selection.json's siblings only. A file without an id is skipped at the
				// next step without a warning.
				for (var f : files.filter(p -> p.toString().endsWith(".json") && !p.equals(SELECTION)).toList()) {
					try {
						var o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
						if (o.has(ID)) out.add(o);
					} catch (Exception e) {
						DndsheetsMod.LOGGER.warn("Couldn't read character {}", f, e);
					}
				}
			}
		} catch (Exception e) {
			DndsheetsMod.LOGGER.error("Couldn't read {}", DIR, e);
		}
		// Sorted by lower-cased name. A sheet with no name sorts as "", so it comes first.
		out.sort(Comparator.comparing(o -> o.has("characterName")
				? o.get("characterName").getAsString().toLowerCase() : ""));
		return out;
	}

	/** The character with this id, or null if there isn't one. */
	@Nullable
	public static JsonObject get(@Nullable String id) {
		// The id becomes a file name, and an id that passes isId can't hold path separators or
		// dots.
		if (!isId(id)) return null;
		var f = DIR.resolve(id + ".json");
		try {
			return Files.exists(f) ? JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject() : null;
		} catch (Exception e) {
			DndsheetsMod.LOGGER.warn("Couldn't read character {}", f, e);
			return null;
		}
	}

	/** Writes one character to its own file, filling in the id if they don't have a usable one. */
	public static void save(JsonObject sheet) {
		// A missing or malformed id gets a fresh random UUID, so the sheet goes to a new file
		// rather than an old one.
		if (!sheet.has(ID) || !isId(sheet.get(ID).getAsString())) sheet.addProperty(ID, UUID.randomUUID().toString());
		try {
			Files.createDirectories(DIR);
			Files.writeString(DIR.resolve(sheet.get(ID).getAsString() + ".json"),
					new GsonBuilder().setPrettyPrinting().create().toJson(sheet), StandardCharsets.UTF_8);
		} catch (Exception e) {
			DndsheetsMod.LOGGER.error("Couldn't save character {}", sheet.get(ID), e);
		}
	}

	public static void delete(String id) {
		if (!isId(id)) return;
		try {
			Files.deleteIfExists(DIR.resolve(id + ".json"));
		} catch (Exception e) {
			DndsheetsMod.LOGGER.error("Couldn't delete character {}", id, e);
		}
	}

	/** Whether {@code id} has the form of a character id. */
	private static boolean isId(@Nullable String id) {
		// UUID.toString() is always lower-case hex in 36 characters, so upper-case ids fail. Only
		// the length and character set are checked, not where the dashes fall.
		return id != null && id.matches("[0-9a-f-]{36}");
	}

	/** A saved copy of a character under a new id, with " (copy)" added to its name. */
	public static JsonObject duplicate(JsonObject sheet) {
		var copy = sheet.deepCopy();
		// Set before save() so the copy gets its own file instead of overwriting the original's.
		copy.addProperty(ID, UUID.randomUUID().toString());
		copy.addProperty("characterName", (sheet.has("characterName") ? sheet.get("characterName").getAsString() : "Character") + " (copy)");
		save(copy);
		return copy;
	}

	/** A new blank sheet for a character of that name, saved and ready to play. */
	public static JsonObject create(String name) {
		var sheet = SheetLoader.blankSheet(name);
		SheetLoader.validateSheet(sheet);
		save(sheet);
		return sheet;
	}

	/** Which character is played where — see the class comment. */
	private static JsonObject selection() {
		try {
			// A missing or unreadable file counts as empty, so the next select() rewrites it with
			// just the new entry.
			return Files.exists(SELECTION) ? JsonParser.parseString(Files.readString(SELECTION, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private static void select(String id) {
		var sel = selection();
		if (!sel.has("places")) sel.add("places", new JsonObject());
		// "places" holds one id per world or server. "last" is the most recent id anywhere.
		sel.getAsJsonObject("places").addProperty(place(), id);
		sel.addProperty("last", id);
		try {
			Files.createDirectories(DIR);
			Files.writeString(SELECTION, new GsonBuilder().setPrettyPrinting().create().toJson(sel), StandardCharsets.UTF_8);
		} catch (Exception e) {
			DndsheetsMod.LOGGER.error("Couldn't save {}", SELECTION, e);
		}
	}

	/** Keyed by world, not dimension — see the class comment. */
	private static String place() {
		var mc = Minecraft.getInstance();
		// Keyed by level name, so two single-player worlds with the same name share one choice.
		if (mc.getSingleplayerServer() != null) return "world:" + mc.getSingleplayerServer().getWorldData().getLevelName();
		// Every connection without a known server shares the one key "server:?".
		return mc.getCurrentServer() != null ? "server:" + mc.getCurrentServer().ip : "server:?";
	}

	@Nullable
	private static String selectedHere() {
		var sel = selection();
		return sel.has("places") && sel.getAsJsonObject("places").has(place()) ? sel.getAsJsonObject("places").get(place()).getAsString() : null;
	}

	/** Your open sheet's character, or null if you don't have one yet. */
	@Nullable
	public static String current() {
		var sheet = SheetLoader.getClientSheet();
		return sheet != null && sheet.has(ID) ? sheet.get(ID).getAsString() : null;
	}

	/** Start playing {@code sheet}. */
	public static void play(JsonObject sheet) {
		// save() first, because it may fill in the id that select() reads.
		save(sheet);
		select(sheet.get(ID).getAsString());
		SheetLoader.setClient(sheet);
		DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** The server sent back its copy of the sheet — pick the character file that belongs to it. */
	public static void received(JsonObject serverSheet) {
		// After the first sheet of a session, later ones are only filed and shown. The character
		// is never switched here.
		if (chosen) {
			if (serverSheet.has(ID)) {
				save(serverSheet);
				select(serverSheet.get(ID).getAsString());
			}
			SheetLoader.setClient(serverSheet);
			return;
		}
		// Set before play(), so any received() later in this session takes the branch above.
		chosen = true;

		// The character chosen for this place first, then the server's own character's file.
		var mine = get(selectedHere());
		if (mine == null && serverSheet.has(ID)) mine = get(serverSheet.get(ID).getAsString());
		// A blank sheet from the server falls back to the last character played anywhere.
		if (mine == null && isUntouched(serverSheet)) mine = get(selection().has("last") ? selection().get("last").getAsString() : null);

		if (mine == null) {
			// No known character: keep the server's sheet as a new one.
			SheetLoader.validateSheet(serverSheet);
			play(serverSheet);
			tell("gui.dndsheets.characters.imported", name(serverSheet));
			return;
		}
		play(mine);
		tell("gui.dndsheets.characters.playing", name(mine));
	}

	/** A sheet with no id, the default name and no attacks. */
	private static boolean isUntouched(JsonObject sheet) {
		return !sheet.has(ID) && sheet.has("characterName")
				&& sheet.get("characterName").getAsString().equals("New Sheet")
				&& (!sheet.has("attacks") || sheet.getAsJsonArray("attacks").isEmpty());
	}

	/** We're about to send the server a sheet — make sure it's filed under this character. */
	public static void sending(JsonObject sheet) {
		// A sheet without an id is not given one here, so it stays unfiled.
		if (sheet.has(ID)) save(sheet);
	}

	public static String name(JsonObject sheet) {
		// A missing or blank name shows as "?".
		return sheet.has("characterName") && !sheet.get("characterName").getAsString().isBlank()
				? sheet.get("characterName").getAsString() : "?";
	}

	private static void tell(String key, String name) {
		var mc = Minecraft.getInstance();
		if (mc.player != null) mc.player.displayClientMessage(Component.translatable(key, name).withStyle(ChatFormatting.GRAY), false);
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		chosen = false;
	}

	@SubscribeEvent
	public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
		chosen = false;
	}
}
