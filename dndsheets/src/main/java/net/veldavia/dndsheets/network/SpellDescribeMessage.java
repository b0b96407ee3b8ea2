/*
 * Sends a spell index to the server, which looks the spell up on the sender's stored sheet and
 * broadcasts a formatted chat card to every player. The buffer writer and the decoding constructor
 * must stay in step, each moving exactly one int. describe builds the card from trimmed JSON
 * fields and skips any that are absent or blank, so sheets with partial spell data still render.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import net.veldavia.dndsheets.SheetLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SpellDescribeMessage {
	// Index into the "spells" array of the sender's sheet.
	int index;

	public SpellDescribeMessage(int index) {
		this.index = index;
	}

	public SpellDescribeMessage(FriendlyByteBuf buffer) {
		this.index = buffer.readInt();
	}

	public static void buffer(SpellDescribeMessage message, FriendlyByteBuf buffer) {
		buffer.writeInt(message.index);
	}

	public static void handler(SpellDescribeMessage message, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// getSender() supplies the player whose sheet is read; the index is range-checked in
		// handle, not here.
		NetworkUtil.handleOnServer(context, () -> handle(context.getSender(), message.index));
	}

	// Server side: looks up the spell on the player's sheet and broadcasts its description to all players.
	public static void handle(Player entity, int index) {
		// Returns without effect on a client world or when no server exists, because the broadcast
		// needs the server's player list.
		if (entity.level().isClientSide() || entity.level().getServer() == null)
			return;
		JsonObject sheet = net.veldavia.dndsheets.SheetLoader.getServerSheet(entity.getStringUUID());
		if (sheet == null || !sheet.has("spells"))
			return;
		JsonArray spells = sheet.getAsJsonArray("spells");
		// Indexes out of range, negatives included, are dropped instead of letting JsonArray.get
		// throw.
		if (index < 0 || index >= spells.size())
			return;
		// The sheet's character name, when present, replaces the account name in the header.
		String who = sheet.has("characterName") ? sheet.get("characterName").getAsString() : entity.getName().getString();
		Component card = describe(who, spells.get(index).getAsJsonObject());
		entity.level().getServer().getPlayerList().broadcastSystemMessage(card, false);
	}

	private static String str(JsonObject spell, String key) {
		// A missing key yields an empty string, which describe treats as "omit this line"; values
		// that are present are trimmed.
		return spell.has(key) ? spell.get(key).getAsString().trim() : "";
	}

	// Builds the chat text for a spell: header line, the non-empty stat fields, description and higher-level text.
	public static Component describe(String who, JsonObject spell) {
		int level = spell.has("level") ? spell.get("level").getAsInt() : 0;
		String school = str(spell, "school");
		// Level 0 with school "Evocation" gives "Evocation cantrip", and level 3 gives "3rd-level
		// evocation"; level 2 with no school gives "2nd-level ", and the trim in the header
		// removes the trailing space.
		String kind = level == 0 ? (school.isEmpty() ? "Cantrip" : school + " cantrip") : ordinal(level) + "-level " + school.toLowerCase();
		MutableComponent out = Component.empty()
				.append(Component.literal(who + " casts ").withStyle(ChatFormatting.GRAY))
				.append(Component.literal(str(spell, "name")).withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
				.append(Component.literal(" (" + kind.trim() + ")").withStyle(ChatFormatting.GRAY));
		// Each pair maps a chat label to its JSON key, and this order is the order the lines
		// appear in chat.
		String[][] fields = { { "Casting Time", "castingTime" }, { "Range", "range" }, { "Components", "components" }, { "Duration", "duration" } };
		for (String[] f : fields) {
			String v = str(spell, f[1]);
			if (!v.isEmpty())
				out.append(Component.literal("\n" + f[0] + ": ").withStyle(ChatFormatting.GRAY))
						.append(Component.literal(v).withStyle(ChatFormatting.WHITE));
		}
		String desc = str(spell, "description");
		if (!desc.isEmpty())
			out.append(Component.literal("\n" + desc).withStyle(ChatFormatting.WHITE));
		String higher = str(spell, "higherLevels");
		if (!higher.isEmpty())
			out.append(Component.literal("\nAt Higher Levels: ").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC))
					.append(Component.literal(higher).withStyle(ChatFormatting.WHITE));
		return out;
	}

	private static String ordinal(int n) {
		// Only 1, 2 and 3 get special suffixes, so 2 becomes "2nd" and 5 becomes "5th".
		return n + switch (n) { case 1 -> "st"; case 2 -> "nd"; case 3 -> "rd"; default -> "th"; };
	}
}
