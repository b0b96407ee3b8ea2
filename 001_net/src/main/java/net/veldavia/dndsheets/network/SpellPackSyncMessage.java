package net.veldavia.dndsheets.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SrdSpells;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "dndsheets", bus = EventBusSubscriber.Bus.MOD)
public class SpellPackSyncMessage implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<SpellPackSyncMessage> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("dndsheets", "spell_packs"));
	public static final StreamCodec<FriendlyByteBuf, SpellPackSyncMessage> STREAM_CODEC = StreamCodec.ofMember((message, buffer) -> message.write(buffer), SpellPackSyncMessage::new);

	// Gzip-compressed JSON holding the server's custom spells.
	byte[] data;

	public SpellPackSyncMessage(byte[] data) {
		this.data = data;
	}

	public SpellPackSyncMessage(FriendlyByteBuf buffer) {
		this.data = buffer.readByteArray(Integer.MAX_VALUE);
	}

	public void write(final FriendlyByteBuf buffer) {
		buffer.writeByteArray(data);
	}

	@Override
	public Type<SpellPackSyncMessage> type() {
		return TYPE;
	}

	private static List<JsonObject> list(JsonObject root, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (root.has(key))
			for (JsonElement e : root.getAsJsonArray(key))
				out.add(e.getAsJsonObject());
		return out;
	}

	public static void handler(SpellPackSyncMessage message, IPayloadContext context) {
		context.enqueueWork(() -> {
			JsonObject root;
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(message.data))) {
				root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				DndsheetsMod.LOGGER.error("Couldn't read the server's spell packs", e);
				return;
			}
			SrdSpells.setCustom(list(root, "spells"));
		});
	}

	@SubscribeEvent
	public static void registerMessage(RegisterPayloadHandlersEvent event) {
		event.registrar("2").playToClient(TYPE, STREAM_CODEC, SpellPackSyncMessage::handler);
	}
}
