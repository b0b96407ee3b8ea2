/*
 * Holds the fixed catalogue of logic pieces that the composers may place, in three type-keyed maps
 * for events, conditions and actions. The static block fills the maps through add, and only that
 * block writes to them. The event, condition and action lookups return a Piece, or null for an
 * unknown type. The offered method lists the pieces a slot can hold. General conditions and
 * door-only conditions share one map and are told apart by their slot. A type name such as
 * objective, mechanism or var can appear in more than one map without clashing.
 */
package net.veldavia.dndsheets.dungeon.logic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vocabulary of the logic composers: which pieces exist and what
 * parameters they take, grouped into events, conditions and actions.
 */
public final class LogicCatalog {
    /**
     * A private constructor with no callers means the catalogue is reached only through its static
     * members.
     */
    private LogicCatalog() {}

    /** What one parameter means well enough to render and to default. */
    public enum Kind {
        ZONE, DOOR, OBJECTIVE, TRIGGER, VAR,     // a named reference
        INT, TEXT, ENUM, BOOL,                   // literal values
        VALUE,                                   // a compared or assigned value
        POS, ITEM, NBT,
        MONSTER, SKILL, SPAWN_AT
    }

    /**
     * The factories set min and max to 0 and options to an empty list when a parameter has no use
     * for them: range and text carry bounds, and oneOf carries choices.
     */
    public record Param(String name, Kind kind, boolean optional, int min, int max,
                        List<String> options) {
        /**
         * ref gives a required parameter with no bounds or choices, and optional differs from it
         * only in the optional flag.
         */
        static Param ref(String name, Kind kind) { return new Param(name, kind, false, 0, 0, List.of()); }
        static Param optional(String name, Kind kind) { return new Param(name, kind, true, 0, 0, List.of()); }
        static Param range(String name, int min, int max) { return new Param(name, Kind.INT, false, min, max, List.of()); }
        static Param text(String name, int min, int max, boolean optional) { return new Param(name, Kind.TEXT, optional, min, max, List.of()); }
        /**
         * List.of keeps the options in the given order and throws on a null element.
         */
        static Param oneOf(String name, boolean optional, String... options) { return new Param(name, Kind.ENUM, optional, 0, 0, List.of(options)); }
    }

    /**
     * DOOR_CONDITION pieces are stored in CONDITIONS and are filtered out by slot when they are
     * read.
     */
    public enum Slot { EVENT, CONDITION, DOOR_CONDITION, ACTION }

    /** A catalogue entry: a piece type, the slot it fits and its parameters. */
    public record Piece(String type, Slot slot, List<Param> params) {}

    /** Reusable constants, named so the param sides read like prose. */
    public static final List<String> SOUNDS = List.of(
            "door_heavy", "roar", "bell", "cave", "thunder", "ok", "fail", "magic");
    /** The skill keys, the six ability keys and thieves' tools. */
    public static final List<String> SKILLS = List.of(
            "athletics", "acrobatics", "sleightofhand", "stealth", "arcana", "history",
            "investigation", "nature", "religion", "animalhandling", "insight", "medicine",
            "perception", "survival", "deception", "intimidation", "performance", "persuasion",
            "str", "dex", "con", "int", "wis", "cha", "thieves_tools");
    public static final List<String> COMPOSITES = List.of("all", "any", "not");

    /**
     * LinkedHashMap keeps insertion order, so offered returns pieces in the order the static block
     * adds them.
     */
    private static final Map<String, Piece> EVENTS = new LinkedHashMap<>();
    private static final Map<String, Piece> CONDITIONS = new LinkedHashMap<>();
    private static final Map<String, Piece> ACTIONS = new LinkedHashMap<>();
    static {
        // One Param instance is shared by every zone-only piece; record fields are final, so the
        // entries cannot change each other.
        var zone = Param.ref("zone", Kind.ZONE);
        add(EVENTS, "zone_enter", Slot.EVENT, zone);
        add(EVENTS, "zone_exit", Slot.EVENT, zone);
        add(EVENTS, "zone_emptied", Slot.EVENT, zone);
        add(EVENTS, "zone_all_inside", Slot.EVENT, zone);
        add(EVENTS, "mechanism", Slot.EVENT, Param.ref("pos", Kind.POS), Param.optional("dim", Kind.TEXT));
        add(EVENTS, "item_pickup", Slot.EVENT, Param.ref("item", Kind.ITEM), Param.optional("nbt", Kind.NBT));
        add(EVENTS, "item_use", Slot.EVENT, Param.ref("item", Kind.ITEM), Param.optional("nbt", Kind.NBT));
        add(EVENTS, "defeated", Slot.EVENT, Param.optional("group", Kind.TEXT),
                Param.optional("zone", Kind.ZONE), Param.optional("entity", Kind.TEXT));
        add(EVENTS, "door_opened", Slot.EVENT, Param.ref("door", Kind.DOOR));
        // As an event, the objective state is optional, while the objective condition below
        // requires it.
        add(EVENTS, "objective", Slot.EVENT, Param.ref("objective", Kind.OBJECTIVE),
                Param.oneOf("state", true, "pending", "done", "failed"));
        add(EVENTS, "var_changed", Slot.EVENT, Param.ref("var", Kind.VAR));
        add(EVENTS, "manual", Slot.EVENT);

        add(CONDITIONS, "item", Slot.CONDITION, Param.ref("item", Kind.ITEM), Param.optional("nbt", Kind.NBT));
        add(CONDITIONS, "objective", Slot.CONDITION, Param.ref("objective", Kind.OBJECTIVE),
                Param.oneOf("state", false, "pending", "done", "failed"));
        add(CONDITIONS, "var", Slot.CONDITION, Param.ref("var", Kind.VAR),
                Param.oneOf("op", false, "=", "!=", "<", "<=", ">", ">="), Param.ref("value", Kind.VALUE));
        add(CONDITIONS, "zone_empty", Slot.CONDITION, zone);
        add(CONDITIONS, "all_players_inside", Slot.CONDITION, zone);
        add(CONDITIONS, "zone_clear", Slot.CONDITION, zone);
        add(CONDITIONS, "door_is", Slot.CONDITION, Param.ref("door", Kind.DOOR), Param.ref("open", Kind.BOOL));
        add(CONDITIONS, "dm_only", Slot.CONDITION);
        // Door-only:
        add(CONDITIONS, "check", Slot.DOOR_CONDITION, Param.ref("skill", Kind.SKILL), Param.range("dc", 1, 30));
        add(CONDITIONS, "mechanism", Slot.DOOR_CONDITION, Param.ref("pos", Kind.POS));

        add(ACTIONS, "door", Slot.ACTION, Param.ref("door", Kind.DOOR),
                Param.oneOf("to", false, "open", "close", "toggle"));
        add(ACTIONS, "zone", Slot.ACTION, zone, Param.oneOf("to", false, "hold", "release"));
        add(ACTIONS, "say", Slot.ACTION, Param.text("text", 1, 256, false), Param.oneOf("to", true, "all", "activator"));
        add(ACTIONS, "spawn", Slot.ACTION, Param.ref("monster", Kind.MONSTER),
                Param.range("count", 1, 12), Param.ref("at", Kind.SPAWN_AT), Param.optional("group", Kind.TEXT));
        add(ACTIONS, "combat", Slot.ACTION, Param.oneOf("at", true, "zone", "activator"));
        // SOUNDS is turned into an array for the varargs, so the sound choices follow SOUNDS in
        // content and order.
        add(ACTIONS, "sound", Slot.ACTION, Param.oneOf("sound", false, SOUNDS.toArray(String[]::new)));
        add(ACTIONS, "objective", Slot.ACTION, Param.ref("objective", Kind.OBJECTIVE),
                Param.oneOf("to", false, "reveal", "hide", "done", "fail", "pending"));
        add(ACTIONS, "trigger", Slot.ACTION, Param.ref("trigger", Kind.TRIGGER),
                Param.oneOf("to", false, "enable", "disable", "fire", "reset"));
        add(ACTIONS, "var", Slot.ACTION, Param.ref("var", Kind.VAR),
                Param.oneOf("to", false, "set", "add", "toggle"), Param.optional("value", Kind.VALUE));
    }

    /**
     * put replaces an earlier piece of the same type in the same map, and a LinkedHashMap keeps
     * that key's first position.
     */
    private static void add(Map<String, Piece> into, String type, Slot slot, Param... params) {
        into.put(type, new Piece(type, slot, List.of(params)));
    }

    /**
     * Returns null for a type that was never added.
     */
    public static Piece event(String type) { return EVENTS.get(type); }

    /** A condition by type; door-only conditions are returned only when {@code door} is set.
     *  {@code null} for anything else. */
    public static Piece condition(String type, boolean door) {
        var piece = CONDITIONS.get(type);
        // A door-only piece needs door to be true, and general pieces pass either way. For
        // example, condition("check", false) gives null, condition("check", true) gives the piece,
        // and condition("item", true) gives the general item piece.
        return piece != null && (piece.slot() != Slot.DOOR_CONDITION || door) ? piece : null;
    }

    public static Piece action(String type) { return ACTIONS.get(type); }

    /** The pieces that can be offered in {@code slot}. */
    public static List<Piece> offered(Slot slot) {
        // List.copyOf and toList both return unmodifiable lists. The door case filters by type
        // name and not by slot, so its result follows map order: item, objective, var, check,
        // mechanism.
        return switch (slot) {
            case EVENT -> List.copyOf(EVENTS.values());
            case ACTION -> List.copyOf(ACTIONS.values());
            // Only the plain condition slot passes this filter, so check and mechanism are left
            // out.
            case CONDITION -> CONDITIONS.values().stream().filter(p -> p.slot() == Slot.CONDITION).toList();
            // a door offers item, mechanism, check, objective and var
            case DOOR_CONDITION -> CONDITIONS.values().stream()
                    .filter(p -> List.of("item", "mechanism", "check", "objective", "var").contains(p.type())).toList();
        };
    }
}
