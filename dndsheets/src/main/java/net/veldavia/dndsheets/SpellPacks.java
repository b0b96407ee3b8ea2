/*
 * Loads admin spell packs from the JSON files in the game directory's dndsheets/spells folder into
 * SrdSpells' pack list and sends them gzipped to clients. Server start records the server and
 * loads the packs, and server stop clears that reference. reload re-reads the folder and pushes to
 * every online player only while a server is recorded. A player who logs in gets the data only
 * when at least one pack spell is loaded, and each send rebuilds it from the current pack list.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.network.SpellPackSyncMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

/** Admin spell packs as JSON files in dndsheets/spells under the game directory, pushed to online players. */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class SpellPacks {
    public static final Path SPELL_PACK_DIR = FMLPaths.GAMEDIR.get().resolve("dndsheets").resolve("spells");

    /**
     * Set in onStarted and cleared in onStopped; while it is null, reload refreshes the list but
     * pushes nothing.
     */
    @Nullable private static MinecraftServer server;

    /** Every spell in the folder, tagged with the file that carried it. */
    public static List<JsonObject> load(Path folder) {
        List<JsonObject> out = new ArrayList<>();
        try {
            // Creating the folder first means a missing folder gives an empty list instead of a
            // failure in Files.list.
            Files.createDirectories(folder);
            try (Stream<Path> files = Files.list(folder)) {
                // Takes names ending in .json in any letter case, in sorted path order; since
                // SrdSpells.find returns the first name match, a spell in an earlier-sorted file
                // shadows one of the same name in a later file.
                for (Path file : files.filter(f -> f.toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                        .sorted().toList()) {
                    try {
                        JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                        // A file may hold a single spell object or an array of them; a non-object
                        // element throws, which drops the rest of that file while its earlier
                        // spells stay in the list.
                        for (JsonElement e : root.isJsonArray() ? root.getAsJsonArray() : List.of(root)) {
                            JsonObject s = e.getAsJsonObject();
                            // Entries lacking a name or level are dropped without a log line.
                            if (s.has("name") && s.has("level")) {
                                // Overwrites any "pack" value the file itself sets.
                                s.addProperty("pack", file.getFileName().toString());
                                out.add(s);
                            }
                        }
                    } catch (Exception ex) {
                        DndsheetsMod.LOGGER.error("Couldn't read spell pack {}", file, ex);
                    }
                }
            }
        } catch (Exception ex) {
            DndsheetsMod.LOGGER.error("Couldn't read the spell pack folder {}", folder, ex);
        }
        return out;
    }

    /** The wire form: gzipped {"spells": [...]}. */
    private static byte[] packData() {
        JsonObject root = new JsonObject();
        JsonArray spells = new JsonArray();
        // Only pack spells go on the wire, not the SRD list.
        SrdSpells.custom().forEach(spells::add);
        root.add("spells", spells);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void loadPacks() {
        SrdSpells.setCustom(load(SPELL_PACK_DIR));
        if (!SrdSpells.custom().isEmpty())
            DndsheetsMod.LOGGER.info("Loaded {} pack spells", SrdSpells.custom().size());
    }

    /** Re-read the folder and push to everyone online. */
    public static void reload() {
        loadPacks();
        if (server != null) {
            // Built once and shared by every player's message.
            byte[] data = packData();
            server.getPlayerList().getPlayers()
                    .forEach(p -> DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p),
                            new SpellPackSyncMessage(data)));
        }
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) { server = event.getServer(); loadPacks(); }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) { server = null; }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !SrdSpells.custom().isEmpty())
            DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                    new SpellPackSyncMessage(packData()));
    }
}
