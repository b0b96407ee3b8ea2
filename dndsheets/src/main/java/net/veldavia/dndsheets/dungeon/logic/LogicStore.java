package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The server-side store for {@code dndsheets/dungeon/logic.json} in the world folder.
 *
 * <p>The save is <b>debounced</b>, and a file that does not parse is
 * <b>moved aside and reported</b>, never quietly overwritten.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class LogicStore {

    private LogicStore() {}

    private static DungeonLogic logic = new DungeonLogic();
    private static Path file;
    /** When the pending save became owed, or -1 if none is owed. */
    private static long dirtyAt = -1L;

    /** How long a burst of edits is held before it is written. */
    private static final long DEBOUNCE_MS = 1000L;

    /** Cell → the door drawn through it. Several cells, one door. */
    private static final Map<String, Map<Long, DungeonLogic.Door>> DOOR_BLOCKS = new HashMap<>();
    /** Zones by dimension. */
    private static final Map<String, List<DungeonLogic.Zone>> ZONES = new HashMap<>();
    /** The {@code mechanism} positions the logic names, by dimension. */
    private static final Map<String, Set<Long>> MECHANISMS = new HashMap<>();

    public static DungeonLogic get() { return logic; }

    public static void set(DungeonLogic next) {
        logic = next;
        markDirty();
    }

    public static void markDirty() {
        // dirtyAt is stamped only on the first edit since the last save, so the debounce runs from
        // that edit. A steady stream of edits still saves about once a second.
        if (dirtyAt < 0L) dirtyAt = System.currentTimeMillis();
        // The indexes are rebuilt in full on every edit, so lookups always reflect the current
        // logic.
        reindex();
    }

    public static DungeonLogic.Door doorAt(String dim, long key) {
        Map<Long, DungeonLogic.Door> byCell = DOOR_BLOCKS.get(dim);
        return byCell == null ? null : byCell.get(key);
    }

    public static boolean hasDoors(String dim) {
        Map<Long, DungeonLogic.Door> m = DOOR_BLOCKS.get(dim);
        return m != null && !m.isEmpty();
    }

    public static List<DungeonLogic.Zone> zones(String dim) {
        return ZONES.getOrDefault(dim, List.of());
    }

    public static Set<Long> mechanisms(String dimension) {
        return MECHANISMS.getOrDefault(dimension, Set.of());
    }

    /** Pack a block position into a long, for set lookups. */
    public static long key(int x, int y, int z) {
        // x and z keep their low 26 bits and y its low 12, so y = -1 packs as 4095. key(1, 2, 3) =
        // (1 << 38) | (3 << 12) | 2 = 274877919234.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static long key(int[] p) { return key(p[0], p[1], p[2]); }

    private static void reindex() {
        DOOR_BLOCKS.clear();
        ZONES.clear();
        MECHANISMS.clear();
        for (DungeonLogic.Door d : logic.doors) {
            Map<Long, DungeonLogic.Door> m = DOOR_BLOCKS.computeIfAbsent(d.dim, k -> new HashMap<>());
            // A cell shared by two doors maps to the later door in the list.
            for (DungeonLogic.DoorBlock b : d.blocks) m.put(key(b.pos), d);
            for (JsonObject c : d.unlock) {
                if (DungeonLogic.type(c).equals("mechanism"))
                    addMechanism(d.dim, DungeonLogic.params(c).get("pos"));
            }
        }
        for (DungeonLogic.Zone z : logic.zones) {
            ZONES.computeIfAbsent(z.dim, k -> new ArrayList<>()).add(z);
        }
        // A mechanism that only wakes a trigger is indexed as well.
        for (DungeonLogic.Trigger t : logic.triggers) {
            if (!DungeonLogic.type(t.when).equals("mechanism")) continue;
            JsonObject p = DungeonLogic.params(t.when);
            // A trigger without a dim is indexed in the overworld. Door mechanisms take the door's
            // dimension.
            addMechanism(p.has("dim") ? p.get("dim").getAsString() : "minecraft:overworld", p.get("pos"));
        }
    }

    private static void addMechanism(String dim, JsonElement pos) {
        // A malformed position is skipped rather than indexed.
        if (!LogicJson.isPos(pos)) return;
        JsonArray a = pos.getAsJsonArray();
        MECHANISMS.computeIfAbsent(dim, k -> new HashSet<>())
                .add(key(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) { load(event.getServer()); }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // A pending save is flushed on shutdown so the last debounce window is not lost.
        if (dirtyAt >= 0L) save();
    }

    /** Flush the debounced write once the edits have been still long enough. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END || dirtyAt < 0L) return;
        if (System.currentTimeMillis() - dirtyAt < DEBOUNCE_MS) return;
        save();
    }

    static void load(MinecraftServer server) {
        file = server.m_129843_(LevelResource.f_78182_)
                .resolve("dndsheets").resolve("dungeon").resolve("logic.json");
        // Logic and dirty state are reset before reading, so a failed read leaves empty logic with
        // no save owed.
        logic = new DungeonLogic();
        dirtyAt = -1L;
        if (Files.exists(file)) {
            try {
                LogicJson.Result r = LogicJson.fromJson(Files.readString(file, StandardCharsets.UTF_8));
                if (r.logic() != null) {
                    logic = r.logic();
                } else {
                    // Never overwrite a broken file: move it aside so the next
                    // save cannot destroy it, and say where it went.
                    Path broken = file.resolveSibling("logic.json.bak");
                    // Any earlier backup is replaced.
                    Files.move(file, broken, StandardCopyOption.REPLACE_EXISTING);
                    DndsheetsDungeonMod.LOGGER.warn(
                            "dndsheets: logic.json could not be read ({}); moved to {} and starting with no logic.",
                            r.errors(), broken);
                }
            } catch (IOException e) {
                DndsheetsDungeonMod.LOGGER.warn("dndsheets: could not read logic.json: {}", e.getMessage());
                // An unreadable file is moved aside as a broken one is, so the next save cannot
                // destroy it.
                try {
                    Files.move(file, file.resolveSibling("logic.json.bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
            }
        }
        reindex();
    }

    static void save() {
        // The owed save is cleared before writing, so a failed write is not retried until the next
        // edit.
        dirtyAt = -1L;
        // Before load there is no path, so nothing is written.
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling("logic.json.tmp");
            // Writing to a temporary file and moving it over keeps the old file whole if the write
            // fails midway.
            Files.writeString(tmp, LogicJson.toJson(logic), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            DndsheetsDungeonMod.LOGGER.error("dndsheets: could not save logic.json.", e);
        }
    }
}
