/*
 * Ships the server's custom spells to a client as one gzip-compressed JSON blob. On arrival the
 * client inflates the bytes, parses them as a JSON object and passes the entries under "spells" to
 * SrdSpells.setCustom. If reading fails, the error is logged and setCustom is never called.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SrdSpells;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SpellPackSyncMessage {
	// Gzip-compressed JSON holding the server's custom spells.
	byte[] data;

	public SpellPackSyncMessage(byte[] data) {
		this.data = data;
	}

	public SpellPackSyncMessage(FriendlyByteBuf buffer) {
		// The Integer.MAX_VALUE limit lets the reader accept an array of whatever length
		// writeByteArray stored.
		this.data = buffer.readByteArray(Integer.MAX_VALUE);
	}

	public static void buffer(SpellPackSyncMessage message, FriendlyByteBuf buffer) {
		buffer.writeByteArray(message.data);
	}

	/**
	 * An absent key gives an empty list, so a pack without "spells" still reaches setCustom, with
	 * no entries.
	 */
	private static List<JsonObject> list(JsonObject root, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (root.has(key))
			for (JsonElement e : root.getAsJsonArray(key))
				out.add(e.getAsJsonObject());
		return out;
	}

	public static void handler(SpellPackSyncMessage message, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		NetworkUtil.handleOnClient(context, () -> {
			JsonObject root;
			// try-with-resources closes the gzip stream even when inflating or reading throws.
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(message.data))) {
				root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				DndsheetsMod.LOGGER.error("Couldn't read the server's spell packs", e);
				return;
			}
			SrdSpells.setCustom(list(root, "spells"));
		});
	}
}
