/*
 * Turns dungeon logic text into a checked DungeonLogic and back, and edits logic documents so they
 * can be copied, moved and reused in parts. fromJson reads the text with its own recursive reader
 * so that each value's JSON path gets a source line. It then maps the tree with the shared Gson
 * instance, fills defaults with normalize and runs validate, whose path-tagged errors get their
 * lines afterwards. validate and the editing operators expect the lists that normalize fills, so
 * normalize must run first on any logic that did not come from fromJson. translate, renameForCopy
 * and slice build their result from a copy made through the JSON tree, while merge and unmerge
 * change the logic they are given in place.
 */
package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Gson mapping, normalization and validation of dungeon logic, plus the copy, slice and
 *  merge operators. */
public final class LogicJson {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private LogicJson() {}

    /**
     * One Gson instance is shared by output, copying and mapping. HTML escaping is off, so
     * characters such as <, > and & are written literally rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Entity ids are 1 to 32 characters of lowercase letters, digits and underscores, optionally
     * followed by # and 1 to 4 digits, which is the form of suffix renameForCopy adds: "gate" and
     * "gate#2" match, while "Gate" and "gate#" do not.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_]{1,32}(#[0-9]{1,4})?");
    /**
     * An item is written as namespace:path, where the path may also contain slashes, for example
     * "minecraft:iron_ingot".
     */
    private static final Pattern ITEM = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /**
     * validate accepts from 1 up to this many blocks per door.
     */
    public static final int MAX_DOOR_BLOCKS = 64;
    /**
     * validate accepts from 1 up to this many actions in a trigger's then list.
     */
    public static final int MAX_ACTIONS = 32;
    /**
     * Numeric var and VALUE params must be whole numbers within plus or minus this bound; booleans
     * are also accepted.
     */
    public static final int MAX_VAR = 1000000;

    /**
     * One validation or parse problem. A line of 0 means no source line is known. The path uses
     * the dotted and indexed form, such as "doors[0].kind". The code names the broken rule, and
     * the arg holds either the expected form or the offending value.
     */
    public record Error(int line, String path, String code, String arg) {
        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("line", line);
            json.addProperty("path", path);
            json.addProperty("code", code);
            json.addProperty("arg", arg);
            return json;
        }

        /**
         * All four members must be present, because each is read without a null check.
         */
        public static Error fromJson(JsonObject json) {
            return new Error(json.get("line").getAsInt(), json.get("path").getAsString(),
                    json.get("code").getAsString(), json.get("arg").getAsString());
        }
    }

    /**
     * fromJson fills logic only when errors is empty, and leaves it null otherwise.
     */
    public record Result(DungeonLogic logic, List<Error> errors) {}

    // ---- output ----

    public static String toJson(DungeonLogic logic) {
        // Pretty-printed and without HTML escaping, matching the shared Gson settings.
        return GSON.toJson(logic);
    }

    /** The logic as a JSON tree — `toJson` without the string trip. */
    public static JsonObject toTree(DungeonLogic logic) {
        return GSON.toJsonTree(logic).getAsJsonObject();
    }

    /** A deep copy of one mirror, made through the JSON tree. */
    public static DungeonLogic copy(DungeonLogic logic) {
        return GSON.fromJson(GSON.toJsonTree(logic), DungeonLogic.class);
    }

    public static JsonObject entityToJson(Object entity) {
        // The entity must serialize to a JSON object; any other kind of value makes
        // getAsJsonObject throw.
        return GSON.toJsonTree(entity).getAsJsonObject();
    }

    public static <T> T entityFromJson(JsonElement json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    // ---- input ----

    /** Parse, default, and validate: the whole contract in one call. On success, `logic`
     *  is set and `errors` is empty; otherwise `logic` is null. */
    public static Result fromJson(String text) {
        // Errors are collected here, and each failing stage returns early with what it has found
        // so far.
        List<Error> errors = new ArrayList<>();
        // Maps each value's path, without its leading "$.", to the line where that value starts;
        // read fills it and the error stages look up lines in it.
        Map<String, Integer> lines = new HashMap<>();
        JsonElement tree;
        try {
            // The text is walked token by token instead of being parsed by Gson in one call, which
            // is what lets read note a line for every path.
            JsonReader reader = new JsonReader(new StringReader(text));
            tree = read(reader, lines);
            // Anything after the top-level value is rejected. Appending the reader adds its
            // position text to the message, and lineOf pulls the line number from there.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("trailing text" + reader);
            }
        } catch (IOException | RuntimeException e) {
            // Syntax failures include an integer literal beyond long range, whose
            // NumberFormatException from read is caught here as a RuntimeException.
            errors.add(new Error(lineOf(e.getMessage()), "", "syntax", clean(e.getMessage())));
            return new Result(null, errors);
        }
        if (!tree.isJsonObject()) {
            errors.add(new Error(1, "", "syntax", "{ … }"));
            return new Result(null, errors);
        }
        DungeonLogic logic;
        try {
            // Gson mapping fails when a field has the wrong JSON type. Its message names the path,
            // for example "path $.doors[1].retry", and pathOf turns that into "doors[1].retry",
            // whose line is then looked up exactly.
            logic = GSON.fromJson(tree, DungeonLogic.class);
        } catch (RuntimeException e) {
            String path = pathOf(e.getMessage());
            errors.add(new Error(lines.getOrDefault(path, 0), path, "type", clean(e.getMessage())));
            return new Result(null, errors);
        }
        // normalize must run before validate, because validate walks the lists and each door's
        // blocks and unlock list without null checks.
        normalize(logic);
        for (Error error : validate(logic)) {
            // Each error gets the line of its path, or of the nearest enclosing path that was read.
            errors.add(new Error(lineFor(lines, error.path()), error.path(), error.code(), error.arg()));
        }
        return errors.isEmpty() ? new Result(logic, errors) : new Result(null, errors);
    }

    /** Defaults in place: missing lists become empty, null entries are dropped, a missing
     *  dim becomes the overworld, zone boxes are ordered min corner first, and a missing
     *  var value becomes 0. */
    public static void normalize(DungeonLogic logic) {
        // Missing lists are replaced before removeIf runs on them, and null entries are dropped
        // before the loops below dereference each entry.
        if (logic.doors == null) logic.doors = new ArrayList<>();
        if (logic.zones == null) logic.zones = new ArrayList<>();
        if (logic.objectives == null) logic.objectives = new ArrayList<>();
        if (logic.vars == null) logic.vars = new ArrayList<>();
        if (logic.triggers == null) logic.triggers = new ArrayList<>();
        logic.doors.removeIf(Objects::isNull);
        logic.zones.removeIf(Objects::isNull);
        logic.objectives.removeIf(Objects::isNull);
        logic.vars.removeIf(Objects::isNull);
        logic.triggers.removeIf(Objects::isNull);
        for (DungeonLogic.Door door : logic.doors) {
            if (door.blocks == null) door.blocks = new ArrayList<>();
            if (door.unlock == null) door.unlock = new ArrayList<>();
            if (door.dim == null) door.dim = "minecraft:overworld";
        }
        for (DungeonLogic.Zone zone : logic.zones) {
            if (zone.dim == null) zone.dim = "minecraft:overworld";
            int[] b = zone.box;
            // A box that does not have six values is left as it is, so that validate can report
            // it. As an example, [5,1,9,2,3,4] becomes [2,1,4,5,3,9].
            if (b != null && b.length == 6) {
                zone.box = new int[]{
                    Math.min(b[0], b[3]), Math.min(b[1], b[4]), Math.min(b[2], b[5]),
                    Math.max(b[0], b[3]), Math.max(b[1], b[4]), Math.max(b[2], b[5])
                };
            }
        }
        // Only then gets a default. A missing when stays null so validate reports it, and a
        // missing condition simply means the trigger has none.
        for (DungeonLogic.Trigger trigger : logic.triggers) {
            if (trigger.then == null) trigger.then = new ArrayList<>();
        }
        for (DungeonLogic.Var var : logic.vars) {
            if (var.value == null) var.value = new JsonPrimitive(0);
        }
    }

    // ---- reading: builds the tree and records the line of every path ----

    private static JsonElement read(JsonReader in, Map<String, Integer> lines) throws IOException {
        // The reader peeks first so that its position sits on the value itself. Its path then
        // names that value, such as "$.doors[0].id", and its toString carries the value's line.
        JsonToken token = in.peek();
        lines.put(strip(in.getPath()), lineOf(in.toString()));
        return switch (token) {
            case BEGIN_OBJECT -> {
                JsonObject object = new JsonObject();
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // A key that appears twice in one object keeps its last value, and the lines
                    // map keeps the last line for it.
                    object.add(name, read(in, lines));
                }
                in.endObject();
                yield object;
            }
            case BEGIN_ARRAY -> {
                JsonArray array = new JsonArray();
                in.beginArray();
                while (in.hasNext()) array.add(read(in, lines));
                in.endArray();
                yield array;
            }
            case STRING -> new JsonPrimitive(in.nextString());
            case NUMBER -> {
                // Numbers are read as text so that an integer without ".", "e" or "E" becomes an
                // exact Long, while anything else becomes a Double. For example, "12" gives 12L
                // and "1.5e2" gives 150.0.
                String number = in.nextString();
                yield new JsonPrimitive(
                        !number.contains(".") && !number.contains("e") && !number.contains("E")
                                ? (Number) Long.parseLong(number) : Double.parseDouble(number));
            }
            case BOOLEAN -> new JsonPrimitive(in.nextBoolean());
            case NULL -> {
                in.nextNull();
                yield JsonNull.INSTANCE;
            }
            // Reached for tokens that cannot start a value at this point, such as the end of the
            // document on empty text.
            default -> throw new IOException("unexpected " + token + in);
        };
    }

    /**
     * "$.doors[0]" becomes "doors[0]", "$" becomes the empty root path, and "$[0]" becomes "[0]".
     */
    private static String strip(String path) {
        if (path.startsWith("$.")) return path.substring(2);
        return path.startsWith("$") ? path.substring(1) : path;
    }

    /**
     * Returns the number after the first "line " in the message, or 0 when there is no message or
     * no such number.
     */
    private static int lineOf(String message) {
        if (message == null) return 0;
        Matcher m = LINE.matcher(message);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static final Pattern LINE = Pattern.compile("line (\\d+)");
    /**
     * Captures what follows "path $" and an optional dot, up to the next whitespace: "path
     * $.zones[2].box" yields "zones[2].box".
     */
    private static final Pattern PATH = Pattern.compile("path \\$\\.?(\\S*)");

    private static String pathOf(String message) {
        if (message == null) return "";
        Matcher m = PATH.matcher(message);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Validation paths can name values the text never held, such as a value that normalize added.
     * This walks up to the nearest enclosing path that was read, cutting at the last "." or "[".
     * For example, "triggers[2].then[0].give.item" tries "triggers[2].then[0].give", then
     * "triggers[2].then[0]", and so on, giving 0 once nothing is left.
     */
    private static int lineFor(Map<String, Integer> lines, String path) {
        String p = path;
        while (!p.isEmpty()) {
            Integer line = lines.get(p);
            if (line != null) return line;
            int cut = Math.max(p.lastIndexOf('.'), p.lastIndexOf('['));
            p = cut > 0 ? p.substring(0, cut) : "";
        }
        return 0;
    }

    /**
     * Turns a Gson message into a short arg. It drops a trailing "See http…" link, cuts the text
     * before " at line " or else before " at path ", since line and path are kept separately, and
     * removes the exception class prefix.
     */
    private static String clean(String message) {
        if (message == null) return "";
        String text = message.replaceAll("\\s*See https?://\\S+", "");
        int at = text.indexOf(" at line ");
        if (at < 0) at = text.indexOf(" at path ");
        if (at > 0) text = text.substring(0, at);
        return text.replace("com.google.gson.stream.MalformedJsonException: ", "").trim();
    }

    // ---- validation: the whole error list ----

    public static List<Error> validate(DungeonLogic logic) {
        List<Error> errors = new ArrayList<>();
        // format is compared as a number and must equal DungeonLogic.FORMAT exactly.
        if (logic.format != DungeonLogic.FORMAT) {
            errors.add(new Error(0, "format", "format", String.valueOf(logic.format)));
        }
        // All ids are gathered before any reference is checked, so a piece may name an entity
        // listed later in the document. Null ids are left out of these sets.
        Ids ids = new Ids(logic);
        checkIds(errors, "doors", logic.doors.stream().map(d -> d.id).toList());
        checkIds(errors, "zones", logic.zones.stream().map(z -> z.id).toList());
        checkIds(errors, "objectives", logic.objectives.stream().map(o -> o.id).toList());
        checkIds(errors, "vars", logic.vars.stream().map(v -> v.id).toList());
        checkIds(errors, "triggers", logic.triggers.stream().map(t -> t.id).toList());
        for (int i = 0; i < logic.doors.size(); i++) {
            DungeonLogic.Door door = logic.doors.get(i);
            String at = "doors[" + i + "]";
            // An empty list and an over-long list give the same single error on the list itself,
            // not one error per block.
            if (door.blocks.isEmpty() || door.blocks.size() > MAX_DOOR_BLOCKS) {
                errors.add(new Error(0, at + ".blocks", "range", "1-" + MAX_DOOR_BLOCKS));
            }
            for (int b = 0; b < door.blocks.size(); b++) {
                DungeonLogic.DoorBlock block = door.blocks.get(b);
                // normalize does not remove null blocks, so a null block is reported here along
                // with a missing pos or state.
                if (block == null || block.pos == null || block.pos.length != 3 || block.state == null || block.state.isBlank()) {
                    errors.add(new Error(0, at + ".blocks[" + b + "]", "missing", "pos, state"));
                }
            }
            if (!"openable".equals(door.kind) && !"fill".equals(door.kind)) {
                errors.add(new Error(0, at + ".kind", "value", "openable, fill"));
            }
            if (!validClose(door.close)) {
                errors.add(new Error(0, at + ".close", "value", "stay, after:1-600, while_powered"));
            }
            if (door.message == null || door.message.isBlank()) {
                errors.add(new Error(0, at + ".message", "value", "generic, needs, …"));
            }
            // The retry range 0 to 60 includes both ends.
            if (door.retry < 0 || door.retry > 60) {
                errors.add(new Error(0, at + ".retry", "range", "0-60"));
            }
            for (int c = 0; c < door.unlock.size(); c++) {
                // The door flag goes to the catalog lookup, so the condition types accepted in a
                // door's unlock list can differ from those accepted elsewhere.
                checkCondition(errors, ids, door.unlock.get(c), at + ".unlock[" + c + "]", true);
            }
        }
        for (int i = 0; i < logic.zones.size(); i++) {
            DungeonLogic.Zone zone = logic.zones.get(i);
            String at = "zones[" + i + "]";
            if (zone.box == null || zone.box.length != 6) {
                errors.add(new Error(0, at + ".box", "missing", "[x1,y1,z1,x2,y2,z2]"));
            } else {
                for (int axis = 0; axis < 3; axis++) {
                    // After normalize the first corner is the smaller one, so each side is max −
                    // min + 1. For example, x from 10 to 10 gives 1, 10 to 265 gives 256, and 10
                    // to 266 gives 257, which fails. Each bad axis adds its own error, so one box
                    // can give up to three.
                    int side = zone.box[axis + 3] - zone.box[axis] + 1;
                    if (side < 1 || side > 256) {
                        errors.add(new Error(0, at + ".box", "range", "1-256"));
                    }
                }
            }
            if (zone.release != null) {
                checkCondition(errors, ids, zone.release, at + ".release", false);
            }
        }
        for (int i = 0; i < logic.objectives.size(); i++) {
            DungeonLogic.Objective objective = logic.objectives.get(i);
            String at = "objectives[" + i + "]";
            // A title must be non-blank and at most 64 characters.
            if (objective.title == null || objective.title.isBlank() || objective.title.length() > 64) {
                errors.add(new Error(0, at + ".title", "range", "1-64"));
            }
            // State must be one of the three exact strings; null or any other spelling fails.
            if (!List.of("pending", "done", "failed").contains(objective.state)) {
                errors.add(new Error(0, at + ".state", "value", "pending, done, failed"));
            }
        }
        for (int i = 0; i < logic.vars.size(); i++) {
            if (!validValue(logic.vars.get(i).value)) {
                errors.add(new Error(0, "vars[" + i + "].value", "range", "-" + MAX_VAR + "…" + MAX_VAR + ", true, false"));
            }
        }
        for (int i = 0; i < logic.triggers.size(); i++) {
            DungeonLogic.Trigger trigger = logic.triggers.get(i);
            String at = "triggers[" + i + "]";
            if (trigger.when == null) {
                errors.add(new Error(0, at + ".when", "missing", "when"));
            } else {
                // An event type the catalog does not know gives a null spec, which checkPiece
                // reports as unknown.
                checkPiece(errors, ids, trigger.when, at + ".when", LogicCatalog.event(DungeonLogic.type(trigger.when)));
            }
            if (trigger.condition != null) {
                // Errors for the condition are reported under the path segment "if".
                checkCondition(errors, ids, trigger.condition, at + ".if", false);
            }
            // normalize has already made then non-null, so only its size needs checking here.
            if (trigger.then.isEmpty() || trigger.then.size() > MAX_ACTIONS) {
                errors.add(new Error(0, at + ".then", "range", "1-" + MAX_ACTIONS));
            }
            for (int a = 0; a < trigger.then.size(); a++) {
                JsonObject action = trigger.then.get(a);
                checkPiece(errors, ids, action, at + ".then[" + a + "]",
                        LogicCatalog.action(DungeonLogic.type(action)));
            }
            if (!validRepeat(trigger.repeat)) {
                errors.add(new Error(0, at + ".repeat", "value", "once, always, cooldown:1-3600"));
            }
        }
        return errors;
    }

    private static void checkIds(List<Error> errors, String list, List<String> ids) {
        // An id that fails the pattern is never added to seen, so it is not counted again as a
        // duplicate. With ["a","a","a"], both the second and the third entry are reported as
        // duplicates.
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            String at = list + "[" + i + "].id";
            if (id == null || !ID.matcher(id).matches()) {
                errors.add(new Error(0, at, "id", String.valueOf(id)));
            } else if (!seen.add(id)) {
                errors.add(new Error(0, at, "duplicate", id));
            }
        }
    }

    /**
     * "after:30" is valid, while "after:0", "after:601" and "after:x" are not. seconds returns -1
     * for a non-number, which fails the range check.
     */
    public static boolean validClose(String close) {
        if ("stay".equals(close) || "while_powered".equals(close)) return true;
        int n = seconds(close, "after:");
        return n >= 1 && n <= 600;
    }

    /**
     * "cooldown:1" through "cooldown:3600" are valid, as are the two fixed words.
     */
    public static boolean validRepeat(String repeat) {
        if ("once".equals(repeat) || "always".equals(repeat)) return true;
        int n = seconds(repeat, "cooldown:");
        return n >= 1 && n <= 3600;
    }

    /**
     * Returns -1 when the value is null, lacks the prefix, or has a suffix that Integer.parseInt
     * rejects. A signed suffix is parsed as written, so "after:-5" gives -5 and "after:+5" gives
     * 5.
     */
    public static int seconds(String value, String prefix) {
        if (value == null || !value.startsWith(prefix)) return -1;
        try {
            return Integer.parseInt(value.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Accepts any boolean, or a number with no fractional part inside ±MAX_VAR. So 1000000 passes,
     * while 2.5, -1000001 and any string fail.
     */
    private static boolean validValue(JsonElement value) {
        if (value == null || !value.isJsonPrimitive()) return false;
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isBoolean()) return true;
        if (!p.isNumber()) return false;
        double d = p.getAsDouble();
        return d == Math.rint(d) && Math.abs(d) <= MAX_VAR;
    }

    private static void checkCondition(
            List<Error> errors, Ids ids, JsonElement condition, String at, boolean door) {
        // A condition is an object with exactly one key, its type, such as {"all": […]}. Anything
        // else is reported at this path and not examined further.
        if (condition == null || !condition.isJsonObject() || condition.getAsJsonObject().size() != 1) {
            errors.add(new Error(0, at, "piece", "{\"type\": {…}}"));
            return;
        }
        JsonObject object = condition.getAsJsonObject();
        String type = DungeonLogic.type(object);
        // all and any need a non-empty array, and each element is checked in turn with the index
        // in its path, for example "….all[1]". not wraps a single condition. Every other type is a
        // leaf that the catalog checks.
        if (type.equals("all") || type.equals("any")) {
            JsonElement list = object.get(type);
            if (!list.isJsonArray() || list.getAsJsonArray().isEmpty()) {
                errors.add(new Error(0, at + "." + type, "missing", "[…]"));
                return;
            }
            for (int i = 0; i < list.getAsJsonArray().size(); i++) {
                checkCondition(errors, ids, list.getAsJsonArray().get(i), at + "." + type + "[" + i + "]", door);
            }
        } else if (type.equals("not")) {
            checkCondition(errors, ids, object.get(type), at + ".not", door);
        } else {
            checkPiece(errors, ids, object, at, LogicCatalog.condition(type, door));
        }
    }

    private static void checkPiece(
            List<Error> errors, Ids ids, JsonObject piece, String at, LogicCatalog.Piece spec) {
        String type = DungeonLogic.type(piece);
        if (spec == null) {
            // "?" stands in when the piece has no readable type.
            errors.add(new Error(0, at, "unknown", type.isEmpty() ? "?" : type));
            return;
        }
        // The single member of a piece holds its parameters and must itself be an object.
        if (!piece.get(type).isJsonObject()) {
            errors.add(new Error(0, at + "." + type, "piece", "{…}"));
            return;
        }
        JsonObject params = piece.getAsJsonObject(type);
        String base = at + "." + type;
        // Only the parameters the catalog spec lists are visited, so extra keys in params are
        // never checked. A missing value and an explicit JSON null are treated alike.
        for (LogicCatalog.Param param : spec.params()) {
            JsonElement value = params.get(param.name());
            String path = base + "." + param.name();
            if (value == null || value.isJsonNull()) {
                if (!param.optional()) {
                    errors.add(new Error(0, path, "missing", param.name()));
                }
                continue;
            }
            checkParam(errors, ids, param, value, path);
        }
        if (type.equals("defeated")) {
            // has counts a key even when its value is null, so {"group": null, "zone": "a"} counts
            // as two and fails.
            int set = (params.has("group") ? 1 : 0) + (params.has("zone") ? 1 : 0) + (params.has("entity") ? 1 : 0);
            if (set != 1) {
                errors.add(new Error(0, base, "one_of", "group, zone, entity"));
            }
        }
    }

    private static void checkParam(
            List<Error> errors, Ids ids, LogicCatalog.Param param, JsonElement value, String path) {
        switch (param.kind()) {
            case ZONE -> ref(errors, ids.zones, "zone", value, path);
            case DOOR -> ref(errors, ids.doors, "door", value, path);
            case OBJECTIVE -> ref(errors, ids.objectives, "objective", value, path);
            case TRIGGER -> ref(errors, ids.triggers, "trigger", value, path);
            case VAR -> ref(errors, ids.vars, "var", value, path);
            case INT -> {
                // The bounds are inclusive. isInt accepts 3.0 as 3 but rejects 3.5.
                if (!isInt(value) || value.getAsInt() < param.min() || value.getAsInt() > param.max()) {
                    errors.add(new Error(0, path, "range", param.min() + "-" + param.max()));
                }
            }
            case TEXT, MONSTER -> {
                // A param max of 0 or less falls back to a 64-character limit.
                int max = param.max() > 0 ? param.max() : 64;
                if (!isString(value) || value.getAsString().isBlank() || value.getAsString().length() > max) {
                    errors.add(new Error(0, path, "range", "1-" + max));
                }
            }
            case ENUM -> {
                if (!isString(value) || !param.options().contains(value.getAsString())) {
                    errors.add(new Error(0, path, "value", String.join(", ", param.options())));
                }
            }
            case BOOL -> {
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
                    errors.add(new Error(0, path, "value", "true, false"));
                }
            }
            case VALUE -> {
                if (!validValue(value)) {
                    errors.add(new Error(0, path, "range", "-" + MAX_VAR + "…" + MAX_VAR + ", true, false"));
                }
            }
            case POS -> {
                if (!isPos(value)) {
                    errors.add(new Error(0, path, "value", "[x, y, z]"));
                }
            }
            case ITEM -> {
                if (!isString(value) || !ITEM.matcher(value.getAsString()).matches()) {
                    errors.add(new Error(0, path, "value", "namespace:item"));
                }
            }
            case NBT -> {
                if (!value.isJsonObject()) {
                    errors.add(new Error(0, path, "value", "{…}"));
                }
            }
            case SKILL -> {
                if (!isString(value) || !LogicCatalog.SKILLS.contains(value.getAsString())) {
                    errors.add(new Error(0, path, "value", "athletics, str, thieves_tools…"));
                }
            }
            case SPAWN_AT -> {
                // When a zone key is present only the zone reference is checked, and pos is
                // ignored. Otherwise the value must be an object with a valid pos.
                JsonObject at = value.isJsonObject() ? value.getAsJsonObject() : null;
                if (at != null && at.has("zone")) {
                    ref(errors, ids.zones, "zone", at.get("zone"), path + ".zone");
                } else if (at == null || !at.has("pos") || !isPos(at.get("pos"))) {
                    errors.add(new Error(0, path, "value", "{\"pos\": [x, y, z]} / {\"zone\": id}"));
                }
            }
            // Param kinds not listed here are accepted without a check.
            default -> {
            }
        }
    }

    /**
     * A non-string value gives a "value" error naming the expected kind. An unknown id gives a
     * kind-specific code, such as "ref_door", with the id as the arg.
     */
    private static void ref(List<Error> errors, Set<String> known, String kind, JsonElement value, String path) {
        if (!isString(value)) {
            errors.add(new Error(0, path, "value", kind));
        } else if (!known.contains(value.getAsString())) {
            errors.add(new Error(0, path, "ref_" + kind, value.getAsString()));
        }
    }

    private static boolean isString(JsonElement value) {
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
    }

    private static boolean isInt(JsonElement value) {
        // The number must be whole and fit in an int, so that the later getAsInt calls neither
        // truncate nor overflow.
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                && value.getAsDouble() == Math.rint(value.getAsDouble())
                && value.getAsDouble() >= Integer.MIN_VALUE && value.getAsDouble() <= Integer.MAX_VALUE;
    }

    /**
     * Exactly three whole numbers in int range, such as [1, 64, -3]. A value like [1, 2.0, 3] also
     * passes, since 2.0 is whole.
     */
    public static boolean isPos(JsonElement value) {
        if (value == null || !value.isJsonArray() || value.getAsJsonArray().size() != 3) return false;
        for (JsonElement e : value.getAsJsonArray()) {
            if (!isInt(e)) return false;
        }
        return true;
    }

    /**
     * Per-kind sets of the ids a document defines. Ids of different kinds are kept apart, so a
     * door and a zone may share a name.
     */
    private record Ids(
            Set<String> doors, Set<String> zones, Set<String> objectives, Set<String> triggers,
            Set<String> vars) {
        Ids(DungeonLogic logic) {
            this(
                    set(logic.doors.stream().map(d -> d.id).toList()),
                    set(logic.zones.stream().map(z -> z.id).toList()),
                    set(logic.objectives.stream().map(o -> o.id).toList()),
                    set(logic.triggers.stream().map(t -> t.id).toList()),
                    set(logic.vars.stream().map(v -> v.id).toList()));
        }

        /**
         * Null ids are skipped, and duplicates collapse to one entry.
         */
        private static Set<String> set(List<String> ids) {
            Set<String> set = new HashSet<>();
            for (String id : ids) {
                if (id != null) set.add(id);
            }
            return set;
        }
    }

    // ---- translate ----

    /** A copy with every position shifted by a fixed offset. */
    public static DungeonLogic translate(DungeonLogic logic, int[] offset) {
        // Expects validated logic, because shift reads three elements from each block's pos
        // without checking it.
        DungeonLogic moved = copy(logic);
        for (DungeonLogic.Door door : moved.doors) {
            for (DungeonLogic.DoorBlock block : door.blocks) {
                block.pos = shift(block.pos, offset);
            }
            for (JsonObject c : door.unlock) shiftPositions(c, offset);
        }
        for (DungeonLogic.Zone zone : moved.zones) {
            if (zone.box != null && zone.box.length == 6) {
                // Both corners move by the same offset, so the min corner stays first and the box
                // keeps its size.
                int[] lo = shift(new int[] {zone.box[0], zone.box[1], zone.box[2]}, offset);
                int[] hi = shift(new int[] {zone.box[3], zone.box[4], zone.box[5]}, offset);
                zone.box = new int[] {lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]};
            }
            if (zone.release != null) shiftPositions(zone.release, offset);
        }
        for (DungeonLogic.Trigger trigger : moved.triggers) {
            if (trigger.when != null) shiftPositions(trigger.when, offset);
            if (trigger.condition != null) shiftPositions(trigger.condition, offset);
            for (JsonObject a : trigger.then) shiftPositions(a, offset);
        }
        return moved;
    }

    private static int[] shift(int[] pos, int[] offset) {
        return new int[] {pos[0] + offset[0], pos[1] + offset[1], pos[2] + offset[2]};
    }

    /**
     * Rewrites every "pos" key, at any depth, whose value is a valid position; every other value
     * is searched further. For example, [1,64,-3] with offset [10,0,5] becomes [11,64,2]. The sums
     * use plain int arithmetic.
     */
    private static void shiftPositions(JsonElement element, int[] offset) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) shiftPositions(e, offset);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : object.keySet()) {
                JsonElement value = object.get(key);
                if (key.equals("pos") && isPos(value)) {
                    JsonArray pos = value.getAsJsonArray();
                    JsonArray moved = new JsonArray();
                    for (int i = 0; i < 3; i++) moved.add(pos.get(i).getAsInt() + offset[i]);
                    object.add(key, moved);
                } else {
                    shiftPositions(value, offset);
                }
            }
        }
    }

    // ---- rename on copy ----

    /** A copy of `logic` whose ids that collide with `existing` get a `#N` suffix. Ids are
     *  compared per kind: a door named like a zone does not collide. */
    public static DungeonLogic renameForCopy(DungeonLogic logic, DungeonLogic existing) {
        DungeonLogic copy = copy(logic);
        // taken holds the ids already in use in the target, and mine holds those of the copy being
        // placed.
        Ids taken = new Ids(existing);
        Ids mine = new Ids(copy);
        boolean clash = intersects(mine.doors, taken.doors) || intersects(mine.zones, taken.zones)
                || intersects(mine.objectives, taken.objectives) || intersects(mine.triggers, taken.triggers)
                || intersects(mine.vars, taken.vars);
        // When no kind shares an id with the target, the copy keeps all its ids, and group values
        // are left unchanged as well.
        if (!clash) return copy;
        // One suffix number for the whole document; rename counts on from it only for an id whose
        // new name would meet another.
        int n = 2;
        while (anyTaken(mine, taken, n)) n++;
        // For example, if the target already has door "gate" and "gate#2" and the copy has "gate",
        // then #2 is taken as "gate#2", so n moves to 3 and the suffix becomes "#3".
        String suffix = "#" + n;
        // The map keys are the kind names that relink matches against JSON keys, so "door" here
        // corresponds to a "door" key inside a piece.
        Map<String, Map<String, String>> renames = new HashMap<>();
        renames.put("door", rename(mine.doors, taken.doors, suffix));
        renames.put("zone", rename(mine.zones, taken.zones, suffix));
        renames.put("objective", rename(mine.objectives, taken.objectives, suffix));
        renames.put("trigger", rename(mine.triggers, taken.triggers, suffix));
        renames.put("var", rename(mine.vars, taken.vars, suffix));
        // Each id is renamed on its entity, and references to it inside pieces are then rewritten
        // by relink. Objectives and vars hold no pieces, so only their ids change.
        for (DungeonLogic.Door d : copy.doors) {
            d.id = renames.get("door").getOrDefault(d.id, d.id);
            for (JsonObject c : d.unlock) relink(c, renames, suffix);
        }
        for (DungeonLogic.Zone z : copy.zones) {
            z.id = renames.get("zone").getOrDefault(z.id, z.id);
            if (z.release != null) relink(z.release, renames, suffix);
        }
        for (DungeonLogic.Objective objective : copy.objectives) {
            objective.id = renames.get("objective").getOrDefault(objective.id, objective.id);
        }
        for (DungeonLogic.Var v : copy.vars) {
            v.id = renames.get("var").getOrDefault(v.id, v.id);
        }
        for (DungeonLogic.Trigger t : copy.triggers) {
            t.id = renames.get("trigger").getOrDefault(t.id, t.id);
            if (t.when != null) relink(t.when, renames, suffix);
            if (t.condition != null) relink(t.condition, renames, suffix);
            for (JsonObject a : t.then) relink(a, renames, suffix);
        }
        return copy;
    }

    private static boolean intersects(Set<String> a, Set<String> b) {
        for (String s : a) if (b.contains(s)) return true;
        return false;
    }

    /**
     * True when, for some kind, any of my ids with its suffix replaced by "#n" is already in the
     * target.
     */
    private static boolean anyTaken(Ids mine, Ids taken, int n) {
        String suffix = "#" + n;
        for (List<Set<String>> pair : List.of(
                List.of(mine.doors, taken.doors), List.of(mine.zones, taken.zones),
                List.of(mine.objectives, taken.objectives), List.of(mine.triggers, taken.triggers),
                List.of(mine.vars, taken.vars))) {
            for (String id : pair.get(0)) {
                if (pair.get(1).contains(base(id) + suffix)) return true;
            }
        }
        return false;
    }

    /**
     * Only ids present in taken are mapped, and the old suffix is replaced rather than extended:
     * "gate#2" with suffix "#3" becomes "gate#3", not "gate#2#3". Where that name is already
     * one of mine or given to another id, the number counts on: "gate#4".
     */
    private static Map<String, String> rename(Set<String> mine, Set<String> taken, String suffix) {
        // The order of a HashSet decides which colliding id is handed the lower number.
        Map<String, String> map = new HashMap<>();
        for (String id : mine) {
            if (!taken.contains(id)) continue;
            int n = Integer.parseInt(suffix.substring(1));
            while (taken.contains(base(id) + "#" + n) || mine.contains(base(id) + "#" + n)
                    || map.containsValue(base(id) + "#" + n)) n++;
            map.put(id, base(id) + "#" + n);
        }
        return map;
    }

    /** The id without its # suffix. */
    private static String base(String id) {
        // Cuts at the first '#': "gate#2" becomes "gate", and an id without '#' is returned
        // unchanged.
        int hash = id.indexOf('#');
        return hash < 0 ? id : id.substring(0, hash);
    }

    /** Renames every reference whose key names an entity kind (`"door": "gate"`), and
     *  gives every `group` the new suffix. */
    private static void relink(JsonElement element, Map<String, Map<String, String>> renames, String suffix) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) relink(e, renames, suffix);
            return;
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        // The keys are copied to a list first, because properties are rewritten while the loop
        // runs.
        for (String key : List.copyOf(object.keySet())) {
            JsonElement value = object.get(key);
            if (isString(value) && renames.containsKey(key)) {
                String to = renames.get(key).get(value.getAsString());
                // An id without an entry in the map keeps its name; either it did not collide or
                // it points outside the copy.
                if (to != null) object.addProperty(key, to);
            } else if (isString(value) && key.equals("group")) {
                // Every string group is given the shared suffix, whether or not anything collided.
                // For example, "wave#2" becomes "wave#3" under suffix "#3".
                object.addProperty(key, base(value.getAsString()) + suffix);
            } else {
                relink(value, renames, suffix);
            }
        }
    }

    // ---- slice ----

    /** The part of the logic that belongs to a box: doors and zones inside it, the triggers
     *  that reference them or a position inside the box, and the objectives and vars those
     *  triggers and doors name. The result may not stand alone. */
    public static DungeonLogic slice(DungeonLogic logic, String dim, int[] box) {
        // Only the five lists of part are set; every other field keeps the value a new
        // DungeonLogic starts with.
        DungeonLogic part = new DungeonLogic();
        Set<String> doors = new HashSet<>();
        Set<String> zones = new HashSet<>();
        for (DungeonLogic.Door door : logic.doors) {
            // A door's membership is decided by its first block alone, and its dim must match
            // exactly.
            if (dim.equals(door.dim) && !door.blocks.isEmpty()
                    && inside(box, door.blocks.get(0).pos)) doors.add(door.id);
        }
        // A zone belongs when its center is inside the box.
        for (DungeonLogic.Zone zone : logic.zones) {
            // The center uses int division, which truncates toward zero: a box from 0 to 9 on x
            // gives 4, and one from -5 to -2 gives -3.
            if (dim.equals(zone.dim) && zone.box != null
                    && inside(box, new int[] {
                        (zone.box[0] + zone.box[3]) / 2, (zone.box[1] + zone.box[4]) / 2,
                        (zone.box[2] + zone.box[5]) / 2})) {
                zones.add(zone.id);
            }
        }
        Set<String> triggers = new HashSet<>();
        Set<String> objectives = new HashSet<>();
        Set<String> vars = new HashSet<>();
        // A trigger belongs when it references an included door or zone, or a position inside the box.
        for (DungeonLogic.Trigger trigger : logic.triggers) {
            // The when, the condition and every action are gathered into one array, so a single
            // search covers the whole trigger.
            JsonArray all = new JsonArray();
            if (trigger.when != null) all.add(trigger.when);
            if (trigger.condition != null) all.add(trigger.condition);
            for (JsonObject a : trigger.then) all.add(a);
            boolean mine = anyRef(all, "door", doors) || anyRef(all, "zone", zones)
                    || anyPosInside(all, box);
            if (mine) triggers.add(trigger.id);
        }
        // Vars and objectives referenced by the included triggers.
        for (DungeonLogic.Trigger trigger : logic.triggers) {
            if (!triggers.contains(trigger.id)) continue;
            JsonArray all = new JsonArray();
            if (trigger.when != null) all.add(trigger.when);
            if (trigger.condition != null) all.add(trigger.condition);
            for (JsonObject a : trigger.then) all.add(a);
            collect(all, "objective", objectives);
            collect(all, "var", vars);
        }
        // And whatever the included doors' unlock conditions name.
        for (DungeonLogic.Door door : logic.doors) {
            if (!doors.contains(door.id)) continue;
            JsonArray all = new JsonArray();
            for (JsonObject c : door.unlock) all.add(c);
            collect(all, "objective", objectives);
            collect(all, "var", vars);
        }
        // Filter a copy, keeping only the collected ids.
        DungeonLogic copy = copy(logic);
        copy.doors.removeIf(d -> !doors.contains(d.id));
        copy.zones.removeIf(z -> !zones.contains(z.id));
        copy.triggers.removeIf(t -> !triggers.contains(t.id));
        copy.objectives.removeIf(o -> !objectives.contains(o.id));
        copy.vars.removeIf(v -> !vars.contains(v.id));
        part.doors = copy.doors;
        part.zones = copy.zones;
        part.triggers = copy.triggers;
        part.objectives = copy.objectives;
        part.vars = copy.vars;
        return part;
    }

    /**
     * Both corners count as inside, and the box's min corner must come first. A null pos or one
     * without exactly three values is never inside.
     */
    public static boolean inside(int[] box, int[] pos) {
        return pos != null && pos.length == 3
                && pos[0] >= box[0] && pos[0] <= box[3]
                && pos[1] >= box[1] && pos[1] <= box[4]
                && pos[2] >= box[2] && pos[2] <= box[5];
    }

    /** Every string under a key anywhere in the tree. */
    public static void collect(JsonElement element, String key, Set<String> out) {
        // On a key match with a string value the id is taken and the search does not go deeper
        // there. A non-string value under that key is searched further.
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) collect(e, key, out);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals(key) && isString(entry.getValue())) {
                    out.add(entry.getValue().getAsString());
                } else {
                    collect(entry.getValue(), key, out);
                }
            }
        }
    }

    /**
     * True as soon as any string found under the key is one of the given ids.
     */
    private static boolean anyRef(JsonElement element, String key, Set<String> ids) {
        Set<String> found = new HashSet<>();
        collect(element, key, found);
        for (String id : found) if (ids.contains(id)) return true;
        return false;
    }

    /**
     * Stops at the first valid "pos" inside the box. A "pos" that is not a valid position is
     * searched further, like any other value.
     */
    private static boolean anyPosInside(JsonElement element, int[] box) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                if (anyPosInside(e, box)) return true;
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("pos") && isPos(entry.getValue())) {
                    JsonArray p = entry.getValue().getAsJsonArray();
                    if (inside(box, new int[] {p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt()})) {
                        return true;
                    }
                } else if (anyPosInside(entry.getValue(), box)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- merge ----

    /** Merges `part` into `into` and returns the added ids per kind, for `unmerge`. */
    public static Map<String, List<String>> merge(DungeonLogic into, DungeonLogic part) {
        // The ids are recorded before the entries are appended. The entries themselves are added
        // to into as they are, without copying and without any check against ids already present.
        Map<String, List<String>> added = new HashMap<>();
        added.put("door", part.doors.stream().map(d -> d.id).toList());
        added.put("zone", part.zones.stream().map(z -> z.id).toList());
        added.put("objective", part.objectives.stream().map(o -> o.id).toList());
        added.put("trigger", part.triggers.stream().map(t -> t.id).toList());
        added.put("var", part.vars.stream().map(v -> v.id).toList());
        into.doors.addAll(part.doors);
        into.zones.addAll(part.zones);
        into.objectives.addAll(part.objectives);
        into.triggers.addAll(part.triggers);
        into.vars.addAll(part.vars);
        return added;
    }

    /** Removes exactly the added ids from a mirror — the merge's undo. */
    public static void unmerge(DungeonLogic from, Map<String, List<String>> added) {
        // Removal is by id, not by identity, so any entry of the same kind whose id matches an
        // added one is removed. A missing kind in the map removes nothing.
        from.doors.removeIf(d -> added.getOrDefault("door", List.of()).contains(d.id));
        from.zones.removeIf(z -> added.getOrDefault("zone", List.of()).contains(z.id));
        from.objectives.removeIf(o -> added.getOrDefault("objective", List.of()).contains(o.id));
        from.triggers.removeIf(t -> added.getOrDefault("trigger", List.of()).contains(t.id));
        from.vars.removeIf(v -> added.getOrDefault("var", List.of()).contains(v.id));
    }
}
