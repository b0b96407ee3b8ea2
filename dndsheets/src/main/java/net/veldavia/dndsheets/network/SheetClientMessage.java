/*
 * Carries the player's sheet to the client as UTF-8 JSON bytes, with a flag that tells a full
 * sheet from a patch. A full sheet goes to CharacterLibrary.received. A patch copies each
 * top-level field onto SheetLoader.getClientSheet, replacing that field whole rather than merging
 * inside it. Either way, PlayerSheetScreen.refreshIfOpen runs afterwards.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.CharacterLibrary;
import net.veldavia.dndsheets.client.gui.PlayerSheetScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the player's sheet as UTF-8 JSON, or with {@code patch} only some fields of
 * it, which are merged into the client's copy.
 */
public class SheetClientMessage {
	final byte[] json;
	final boolean patch;

	/**
	 * The one-argument form always sends a full sheet.
	 */
	public SheetClientMessage(byte[] json) {
		this(json, false);
	}

	public SheetClientMessage(byte[] json, boolean patch) {
		this.json = json;
		this.patch = patch;
	}

	public SheetClientMessage(FriendlyByteBuf buffer) {
		// Reads the byte array and then the flag, in the order buffer writes them; the length
		// limit passed is Integer.MAX_VALUE.
		this(buffer.readByteArray(Integer.MAX_VALUE), buffer.readBoolean());
	}

	public static void buffer(SheetClientMessage message, FriendlyByteBuf buffer) {
		buffer.writeByteArray(message.json);
		buffer.writeBoolean(message.patch);
	}

	public static void handler(SheetClientMessage message, Supplier<NetworkEvent.Context> ctx) {
		NetworkUtil.handleOnClient(ctx.get(), () -> {
			JsonObject sheet = JsonParser.parseString(new String(message.json, StandardCharsets.UTF_8)).getAsJsonObject();
			if (!message.patch) {
				CharacterLibrary.received(sheet);
			} else if (SheetLoader.getClientSheet() != null) {
				for (Map.Entry<String, com.google.gson.JsonElement> field : sheet.entrySet())
					SheetLoader.getClientSheet().add(field.getKey(), field.getValue());
			}
			// Runs in every case, even when a patch was dropped.
			PlayerSheetScreen.refreshIfOpen();
		});
	}
}
