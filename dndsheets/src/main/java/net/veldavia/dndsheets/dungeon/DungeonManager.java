/*
 * Stores dungeon pieces under the world folder and mirrors them in DungeonPieceRegistry. On server
 * start the registry is cleared and refilled from the piece list. Saving writes the piece's block
 * file, then rewrites the whole list from the registry. Removal drops the piece from the registry,
 * deletes its block file and rewrites the list. Each block is saved as a seven-element JSON array
 * and read back by position, so the order in savePiece and in blocks must stay the same.
 */
package net.veldavia.dndsheets.dungeon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry.DungeonPiece;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the jigsaw pieces in the world folder: the list in {@code dndsheets/dungeon/pieces.json}, and
 * each piece's blocks as its structure, {@code generated/<namespace>/structures/<path>.json}.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class DungeonManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private DungeonManager() {}

    /** Reads the pieces of the world that starts. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The registry is cleared before the early return, so a world without a list file starts
        // with no pieces rather than with pieces loaded earlier.
        DungeonPieceRegistry.clear();
        Path file = list(event.getServer());
        if (!Files.exists(file)) return;
        try {
            // Gson parses the whole array before the loop starts, so a malformed file puts no
            // pieces in the registry. The failure is only logged, and the server goes on starting.
            for (DungeonPiece piece : GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), DungeonPiece[].class)) {
                DungeonPieceRegistry.put(piece);
            }
        } catch (IOException | RuntimeException e) {
            DndsheetsDungeonMod.LOGGER.warn("dndsheets: could not read {}: {}", file, e.getMessage());
        }
    }

    /** Stores a piece and its blocks, replacing a piece of the same id. */
    public static void savePiece(MinecraftServer server, DungeonPiece piece, List<GridToStructure.PlacedBlock> blocks)
            throws IOException {
        JsonArray out = new JsonArray();
        for (GridToStructure.PlacedBlock b : blocks) {
            JsonArray a = new JsonArray();
            // Each entry has the form [x, y, z, kind name, block id or null, facing or null, text
            // or null], for example [0, 1, 2, kind name, "minecraft:stone", null, null].
            a.add(b.x());
            a.add(b.y());
            a.add(b.z());
            a.add(b.kind().name());
            a.add(b.blockId() != null ? b.blockId().toString() : null);
            a.add(b.facing() != null ? b.facing().m_7912_() : null);
            a.add(b.text());
            out.add(a);
        }
        Path file = structure(server, piece);
        Files.createDirectories(file.getParent());
        // The block file is written before the registry and list change, so a failed write throws
        // with the registry left as it was.
        Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        DungeonPieceRegistry.put(piece);
        writeList(server);
    }

    /** Forgets a piece and deletes its structure. */
    public static void removePiece(MinecraftServer server, String id) {
        // An unknown id returns at once, without touching the disk.
        DungeonPiece piece = DungeonPieceRegistry.get(id);
        if (piece == null) return;
        // The registry entry is removed first, so if the delete or the list write fails, the piece
        // stays gone from memory and the failure is only logged.
        DungeonPieceRegistry.remove(id);
        try {
            Files.deleteIfExists(structure(server, piece));
            writeList(server);
        } catch (IOException e) {
            DndsheetsDungeonMod.LOGGER.warn("dndsheets: could not delete piece {}: {}", id, e.getMessage());
        }
    }

    /** The blocks of a piece's structure; empty when it cannot be read. */
    public static List<GridToStructure.PlacedBlock> blocks(MinecraftServer server, DungeonPiece piece) {
        List<GridToStructure.PlacedBlock> out = new ArrayList<>();
        try {
            // A missing file, bad JSON, a short entry or an unknown kind all end in the catch.
            // Blocks parsed before the failure stay in out, so the result is whatever was read up
            // to that point.
            for (JsonElement e : JsonParser.parseString(Files.readString(structure(server, piece),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                out.add(new GridToStructure.PlacedBlock(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt(),
                        GridToStructure.Kind.valueOf(a.get(3).getAsString()),
                        a.get(4).isJsonNull() ? null : ResourceLocation.m_135820_(a.get(4).getAsString()),
                        a.get(5).isJsonNull() ? null : Direction.m_122402_(a.get(5).getAsString()),
                        a.get(6).isJsonNull() ? null : a.get(6).getAsString()));
            }
        } catch (IOException | RuntimeException e) {
            DndsheetsDungeonMod.LOGGER.warn("dndsheets: could not read the blocks of piece {}: {}", piece.id(), e.getMessage());
        }
        return out;
    }

    private static void writeList(MinecraftServer server) throws IOException {
        Path file = list(server);
        Files.createDirectories(file.getParent());
        // The list file always receives every registered piece, not just the one that changed, so
        // after a save or remove it matches the registry.
        Files.writeString(file, GSON.toJson(DungeonPieceRegistry.all()), StandardCharsets.UTF_8);
    }

    private static Path list(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("dndsheets").resolve("dungeon").resolve("pieces.json");
    }

    private static Path structure(MinecraftServer server, DungeonPiece piece) {
        // For example, a structure of "dndsheets:halls/a" maps to
        // generated/dndsheets/structures/halls/a.json. When the parse gives null,
        // IllegalArgumentException is thrown instead of a path being built.
        ResourceLocation id = ResourceLocation.m_135820_(piece.structure());
        if (id == null) throw new IllegalArgumentException("bad structure id " + piece.structure());
        return server.m_129843_(LevelResource.f_78182_).resolve("generated").resolve(id.m_135827_())
                .resolve("structures").resolve(id.m_135815_() + ".json");
    }
}
