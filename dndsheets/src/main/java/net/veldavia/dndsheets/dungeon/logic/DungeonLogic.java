package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One dungeon's scripted logic layer, as stored in JSON, plus a {@code format} field that
 * records the format version.
 */
public final class DungeonLogic {
    /** The current format version. */
    public static final int FORMAT = 1;

    /**
     * Defaults to FORMAT for new objects; a loaded file replaces it with its own value when the
     * key is present.
     */
    public int format = FORMAT;
    /**
     * A key missing from JSON keeps these empty lists, but an explicit null in the JSON leaves
     * null.
     */
    public List<Door> doors = new ArrayList<>();
    public List<Zone> zones = new ArrayList<>();
    public List<Objective> objectives = new ArrayList<>();
    public List<Var> vars = new ArrayList<>();
    public List<Trigger> triggers = new ArrayList<>();

    // --- Records (fields are the JSON names) --------------------------------

    /** One captured block of a door. */
    public static final class DoorBlock {
        /** The block's position, as {@code [x, y, z]}. */
        public int[] pos;
        /** Its captured state, in the block state parser's notation. */
        public String state;

        /**
         * A no-arg form for JSON reading, alongside the two-arg constructor.
         */
        public DoorBlock() {}

        public DoorBlock(int[] pos, String state) {
            this.pos = pos;
            this.state = state;
        }
    }

    public static final class Door {
        public String id;
        public String name;
        public String dim = "minecraft:overworld";
        public List<DoorBlock> blocks = new ArrayList<>();
        /** "openable" (blocks with an open property) or "fill" (the captured blocks swap
         *  between solid and air). */
        public String kind = "openable";
        /** The state the server keeps imposing on the blocks. */
        public boolean open;
        public List<JsonObject> unlock = new ArrayList<>();
        public boolean consume;
        /** "stay", or "after:N" — closes N seconds after it opens. */
        public String close = "stay";
        public String message = "generic";
        public int retry = 6;
        /** When it was opened, in milliseconds; not saved. */
        public transient long openedAt;
    }

    public static final class Zone {
        public String id;
        public String name;
        public String dim = "minecraft:overworld";
        /** First corner, opposite corner. */
        public int[] box;
        public boolean held;
        public JsonObject release;
        public String message;
    }

    public static final class Trigger {
        public String id;
        public String name;
        public JsonObject when;
        /** Absent = no condition. */
        @SerializedName("if") public JsonObject condition;
        public List<JsonObject> then = new ArrayList<>();
        public String repeat = "once";
        public boolean enabled = true;
        public boolean fired;
        public long lastFired;
    }

    public static final class Objective {
        public String id;
        public String title;
        public String description = "";
        public boolean visible = true;
        public String state = "pending";
        /** Display order. */
        public int order;
    }

    public static final class Var {
        public String id;
        /**
         * A var with no value in the JSON reads as 0.
         */
        public JsonPrimitive value = new JsonPrimitive(0);
    }

    // --- Lookup (null when absent) ------------------------------------------

    public Door door(String id) {
        for (Door d : doors) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    public Zone zone(String id) {
        for (Zone z : zones) {
            if (z.id.equals(id)) {
                return z;
            }
        }
        return null;
    }

    public Trigger trigger(String id) {
        for (Trigger t : triggers) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Objective objective(String id) {
        for (Objective o : objectives) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    public Var var(String id) {
        for (Var v : vars) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Only the five lists count; format is ignored.
     */
    public boolean isEmpty() {
        return doors.isEmpty() && zones.isEmpty() && objectives.isEmpty()
                && vars.isEmpty() && triggers.isEmpty();
    }

    /**
     * The sole key of a one-key object, such as {@code {door: {...}}}. "" when there is not
     * exactly one key.
     */
    public static String type(JsonObject piece) {
        // Null, an object with no keys, and an object with several keys all give "".
        if (piece == null || piece.size() != 1) {
            return "";
        }
        return piece.keySet().iterator().next();
    }

    /** The piece's parameter object, or a fresh empty one when it has none. */
    public static JsonObject params(JsonObject piece) {
        String type = type(piece);
        // A fresh object is also returned when the sole value is not an object. Otherwise the
        // piece's own object is returned, so edits to it change the piece.
        return !type.isEmpty() && piece.get(type).isJsonObject()
                ? piece.getAsJsonObject(type) : new JsonObject();
    }

    /**
     * Null params become an empty object, so params() on the result always finds an object.
     */
    public static JsonObject piece(String type, JsonObject params) {
        JsonObject piece = new JsonObject();
        piece.add(type, params != null ? params : new JsonObject());
        return piece;
    }
}
