/*
 * Takes a whole sheet from the client as UTF-8 JSON and makes it the sender's server sheet. The
 * handler parses the sheet, passes it to SheetLoader.validateSheet and stamps the owner with the
 * sender's UUID. It then compares characterId with the stored sheet, commits through
 * SheetOps.commit, marks onboarding, and finally posts CharacterSwitchedEvent if the character
 * changed.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.function.Supplier;

import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SheetOps;
import net.veldavia.dndsheets.api.event.CharacterSwitchedEvent;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the player's whole sheet as UTF-8 JSON. It becomes the player's server sheet;
 * a sheet of another character posts {@link CharacterSwitchedEvent}.
 */
public class SheetServerMessage {
	final byte[] json;

	public SheetServerMessage(byte[] json) {
		this.json = json;
	}

	public SheetServerMessage(FriendlyByteBuf buffer) {
		this.json = buffer.readByteArray(Integer.MAX_VALUE);
	}

	public static void buffer(SheetServerMessage message, FriendlyByteBuf buffer) {
		buffer.writeByteArray(message.json);
	}

	public static void handler(SheetServerMessage message, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		NetworkUtil.handleOnServer(context, () -> {
			ServerPlayer player = context.getSender();
			if (player == null) return;
			JsonObject sheet = JsonParser.parseString(new String(message.json, StandardCharsets.UTF_8)).getAsJsonObject();
			SheetLoader.validateSheet(sheet);
			// Replaces any ownerUuid the client sent, so the stored owner is always the sender.
			sheet.addProperty("ownerUuid", player.getStringUUID());
			// Must be read before the commit; read afterwards it would be the new sheet and
			// switched would always be false.
			JsonObject before = SheetLoader.getServerSheet(player.getStringUUID());
			// A first sheet with nothing stored counts as switched. A characterId of "c1" on both
			// sheets does not, and neither does a characterId missing from both, since
			// Objects.equals(null, null) is true.
			boolean switched = before == null || !Objects.equals(before.get("characterId"), sheet.get("characterId"));
			SheetOps.commit(player, sheet);
			// A sheet with a class is a created character (as OnboardingState.migrate counts it).
			if (sheet.has("characterClass") && !sheet.get("characterClass").getAsString().isBlank())
				Onboarding.mark(player, "character_created");
			// Posted last, after the commit and the onboarding mark.
			if (switched) MinecraftForge.EVENT_BUS.post(new CharacterSwitchedEvent(player));
		});
	}
}
