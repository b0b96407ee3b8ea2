package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.veldavia.dndsheets.dungeon.DungeonPiecePlacer;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.PasteHistory;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Template handling: pasting a template's logic, turning drawn doors into
 * logic doors, and sending the logic of the last paste back to the editor's
 * slice tab.
 */
public final class LogicTemplates {

    private LogicTemplates() {}

    /**
     * Answers the editor's slice request. A missing "session" or "name" key becomes an empty
     * string before the lookup. The reply always carries "pasted" and "open", and carries "slice"
     * only when the last paste's box holds some logic.
     */
    static void sendSlice(ServerPlayer dm, String payload) {
        JsonObject js = JsonParser.parseString(payload).getAsJsonObject();
        String session = js.has("session") ? js.get("session").getAsString() : "";
        String pack = js.has("name") ? js.get("name").getAsString() : "";
        PasteHistory.Last last = PasteHistory.lastOf(dm, session, pack);
        JsonObject out = new JsonObject();
        if (last != null) {
            DungeonLogic slice = LogicJson.slice(LogicStore.get(), last.dim(), last.box());
            if (!slice.isEmpty()) {
                // Sent relative to the paste origin.
                int[] o = last.origin();
                // Negating the origin undoes the paste translation. For example, a door at
                // 105,64,-20 pasted at origin 100,60,-30 is sent as 5,4,10.
                out.add("slice", LogicJson.toTree(LogicJson.translate(slice, new int[]{-o[0], -o[1], -o[2]})));
            }
        }
        // Whether this pack has a recorded paste.
        out.addProperty("pasted", last != null);
        out.addProperty("open", "slice");
        DungeonLogicMessage.send(dm, DungeonLogicMessage.Action.SNAPSHOT, out.toString());
    }

    /**
     * Parse a pack/chain JSON and paste it at {@code origin}.
     */
    public static void pasteLogic(ServerPlayer dm, BlockPos origin, String fileJson) {
        DungeonLogic relative = parse(dm, fileJson);
        if (relative == null) return;
        pasteLogic(dm, origin, relative);
    }

    /**
     * Parse a pack/chain JSON, messaging the player on failure.
     */
    public static DungeonLogic parse(ServerPlayer dm, String fileJson) {
        LogicJson.Result res = LogicJson.fromJson(fileJson);
        // A null logic means the JSON was rejected. The player has already been told in red, and
        // callers must stop on null, as pasteLogic does.
        if (res.logic() == null) {
            dm.m_213846_(Component.m_237115_("chat.dndsheets.dungeon_logic.template_bad")
                    .m_130940_(ChatFormatting.RED));
        }
        return res.logic();
    }

    /**
     * Paste {@code relative} at {@code origin}, renaming colliding ids and
     * recording the added entries in the paste history. Pasted doors are then
     * applied to the world.
     */
    public static void pasteLogic(ServerPlayer dm, BlockPos origin, DungeonLogic relative) {
        // Every pasted door and zone takes the player's current dimension, whatever dim the
        // template carried.
        String dim = DoorGuard.dim(dm.m_9236_());
        DungeonLogic logic = LogicJson.translate(relative,
                new int[] {origin.m_123341_(), origin.m_123342_(), origin.m_123343_()});
        for (DungeonLogic.Door d : logic.doors) d.dim = dim;
        for (DungeonLogic.Zone z : logic.zones) z.dim = dim;

        // The merge goes into a copy of the store. When apply refuses it, we return before
        // recording history or touching any blocks.
        DungeonLogic merged = LogicJson.copy(LogicStore.get());
        // Renaming runs against the merged copy before merging, so pasted ids never collide with
        // ids already present.
        logic = LogicJson.renameForCopy(logic, merged);
        Map<String, List<String>> added = LogicJson.merge(merged, logic);
        if (!LogicWorld.apply(dm, merged)) return;
        PasteHistory.addLogic(dm, added);

        // Apply each pasted door's state to its blocks.
        ServerLevel level = dm.m_284548_();
        // logic now holds the renamed ids. Each door is looked up again in the store after apply,
        // and doors not found there are skipped.
        for (DungeonLogic.Door d : logic.doors) {
            DungeonLogic.Door live = LogicStore.get().door(d.id);
            if (live != null) DoorGuard.apply(live, level);
        }

        // This counts the pasted entries of every kind, not the ids that merge reported as added.
        int n = logic.doors.size() + logic.zones.size() + logic.triggers.size()
                + logic.objectives.size() + logic.vars.size();
        dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon_logic.template_pasted", n)
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Build logic doors from drawn doors: each door's JSON is read, its blocks
     * are the closed doorway states at the drawn positions, and a missing name
     * falls back to the block's translated name.
     */
    public static List<DungeonLogic.Door> drawnDoors(List<GridToStructure.DrawnDoor> drawn) {
        List<DungeonLogic.Door> doors = new java.util.ArrayList<>();
        for (GridToStructure.DrawnDoor d : drawn) {
            DungeonLogic.Door door;
            try {
                door = LogicJson.entityFromJson(JsonParser.parseString(d.door()), DungeonLogic.Door.class);
            } catch (RuntimeException e) {
                continue;  // unreadable door JSON: skip it
            }
            // A parser that returns null is treated like unreadable JSON.
            if (door == null) continue;
            door.blocks = new java.util.ArrayList<>();
            boolean openable = false;
            for (int i = 0; i < d.positions().size(); i++) {
                // Only the first drawn position passes false as the last argument. Every later
                // position passes true.
                BlockState st = DungeonPiecePlacer.doorwayState(d.blockId(), d.facing(), i > 0);
                // One openable block is enough to make the whole door "openable". Otherwise it is
                // a "fill" door.
                if (DoorGuard.openable(st)) {
                    openable = true;
                    st = st.m_61124_(BlockStateProperties.f_61446_, false);  // ships closed
                }
                // Cloned so the door does not share the drawn door's position array.
                door.blocks.add(new DungeonLogic.DoorBlock(d.positions().get(i).clone(),
                        BlockStateParser.m_116769_(st)));
            }
            door.kind = openable ? "openable" : "fill";
            // Drawn doors always start closed and always have a non-null unlock list, which
            // combine relies on when it filters that list.
            door.open = false;
            if (door.unlock == null) door.unlock = new java.util.ArrayList<>();
            if (door.name == null || door.name.isBlank()) {
                // Fall back to the block's translated name.
                door.name = Component.m_237115_(
                        BuiltInRegistries.f_256975_.m_7745_(d.blockId()).m_7705_()).getString();
            }
            doors.add(door);
        }
        return doors;
    }

    /**
     * Bring drawn doors into a template's logic: a drawn door is dropped when
     * one of its blocks already belongs to a template door, or to a world door
     * (with a GM warning); unlock conditions naming unknown objectives or vars
     * are dropped with a GM warning; ids are made unique.
     */
    public static DungeonLogic combine(DungeonLogic template, List<DungeonLogic.Door> drawn,
                                        DungeonLogic world, int[] origin, String dim,
                                        List<Component> warnings) {
        // The template is copied, so the caller's object is left unchanged, but the drawn doors
        // themselves are edited and added. A null template gives an empty base.
        DungeonLogic out = template != null ? LogicJson.copy(template) : new DungeonLogic();
        // template and drawn blocks are origin-relative; world blocks are absolute
        Set<String> templateAt = new HashSet<>();
        for (DungeonLogic.Door d : out.doors) for (DungeonLogic.DoorBlock b : d.blocks) templateAt.add(at(b.pos, 0, 0, 0));
        Map<String, DungeonLogic.Door> worldAt = new HashMap<>();
        for (DungeonLogic.Door d : world.doors) {
            // Only world doors in the target dimension can block a drawn door.
            if (!dim.equals(d.dim)) continue;
            for (DungeonLogic.DoorBlock b : d.blocks) worldAt.put(at(b.pos, 0, 0, 0), d);
        }
        Set<String> objectives = new HashSet<>(), vars = new HashSet<>(), ids = new HashSet<>();
        // Objectives and vars from both the world and the template count as known references.
        for (DungeonLogic l : List.of(world, out)) {
            l.objectives.forEach(o -> objectives.add(o.id));
            l.vars.forEach(v -> vars.add(v.id));
        }
        // ids starts with the template's door ids. Each accepted drawn door's id is added, so
        // later drawn doors avoid it.
        out.doors.forEach(d -> ids.add(d.id));

        outer:
        for (DungeonLogic.Door door : drawn) {
            for (DungeonLogic.DoorBlock b : door.blocks) {
                // A clash with a template door drops the drawn door silently, while a clash with a
                // world door warns.
                if (templateAt.contains(at(b.pos, 0, 0, 0))) continue outer;  // template already has a door here
                // Shifted by the origin to match the absolute world keys. For example, relative
                // 2,0,3 at origin 100,64,200 gives "102,64,203".
                DungeonLogic.Door there = worldAt.get(at(b.pos, origin[0], origin[1], origin[2]));
                if (there != null) {
                    warnings.add(Component.m_237110_("chat.dndsheets.dungeon_logic.drawn_door_kept",
                            door.name, there.name != null ? there.name : there.id)
                            .m_130940_(ChatFormatting.GOLD));
                    continue outer;
                }
            }
            door.unlock.removeIf(c -> {
                String type = DungeonLogic.type(c);
                JsonObject p = DungeonLogic.params(c);
                // ref is null for condition types other than objective and var, and those are
                // always kept.
                String ref = type.equals("objective") || type.equals("var")
                        ? (p.has(type) ? p.get(type).getAsString() : "") : null;
                if (ref != null && !(type.equals("objective") ? objectives : vars).contains(ref)) {
                    warnings.add(Component.m_237110_("chat.dndsheets.dungeon_logic.drawn_ref_missing",
                            door.name, ref).m_130940_(ChatFormatting.GOLD));
                    return true;
                }
                return false;
            });
            // The id is assigned only after every check, so a dropped door takes no id.
            door.id = uniqueId(door.name, ids);
            ids.add(door.id);
            out.doors.add(door);
        }
        return out;
    }

    /** Lower-case ASCII slug of the name, unique against the taken ids. */
    public static String uniqueId(String name, Set<String> taken) {
        // Accents are stripped, and runs of other characters become one "_". For example, "Porte
        // Érodée!" becomes "porte_erodee".
        String base = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", "");
        if (base.isEmpty()) base = "door";
        // The cut happens after the underscores are trimmed, so a cut id may end in "_". The
        // numeric suffix is added after the cut.
        if (base.length() > 28) base = base.substring(0, 28);
        String id = base;
        int n = 2;
        while (taken.contains(id)) id = base + "_" + (n++);
        return id;
    }

    /**
     * Position key "x,y,z" with an offset. For example, at({1,2,3}, 10, 0, 0) is "11,2,3".
     */
    private static String at(int[] p, int dx, int dy, int dz) {
        return (p[0] + dx) + "," + (p[1] + dy) + "," + (p[2] + dz);
    }
}
