package net.veldavia.dndsheets.dungeon.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dungeon logic engine.
 *
 * <p>It touches no block and no packet. It answers questions against a
 * {@link Ctx} and emits {@link WorldAction}s for the caller to carry out.
 */
public final class LogicEngine {

    private LogicEngine() {}

    /** The most triggers one event may fire, counting everything it chains into. */
    public static final int CHAIN_LIMIT = 32;

    /** The questions the engine asks the world. */
    public interface Ctx {
        /** Who caused the event being resolved, if anyone. */
        default String actor() { return null; }

        default boolean isDm() { return false; }

        /** Current time in milliseconds. */
        long now();

        default boolean hasItem(JsonObject cond) { return false; }

        /** Does the event that woke us involve the item this condition names? */
        default boolean eventItemMatches(JsonObject whenParams) { return false; }

        default boolean zoneEmpty(String zone) { return true; }

        default boolean allInside(String zone) { return false; }

        default boolean zoneClear(String zone) { return false; }
    }

    /** An action the engine does not handle itself and leaves to the world. */
    public record WorldAction(JsonObject action, String trigger, String actor,
            String zone) { }

    /** A notice raised by the engine instead of acting. */
    public record Notice(String code, String arg) { }

    /**
     * Everything one call changed or handed to the world, kept in first-seen order.
     */
    public static final class Outcome {
        /** Door/zone/objective/variable changes worth a network push. */
        public final Set<String> doors = new LinkedHashSet<>();
        public final Set<String> zones = new LinkedHashSet<>();
        public final Set<String> objectives = new LinkedHashSet<>();
        public final Set<String> vars = new LinkedHashSet<>();
        public final Set<String> triggers = new LinkedHashSet<>();
        /**
         * Zones whose release condition just freed them. A zone released by
         * an explicit action is not in this list.
         */
        public final Set<String> released = new LinkedHashSet<>();
        public final List<WorldAction> actions = new ArrayList<>();
        /** The trigger that was cut off by the chain limit, if any. */
        public final List<Notice> notices = new ArrayList<>();

        /**
         * Actions, notices and released zones do not count as changes. Released zones are already
         * in zones.
         */
        public boolean changed() {
            return !doors.isEmpty() || !zones.isEmpty() || !objectives.isEmpty()
                    || !triggers.isEmpty() || !vars.isEmpty();
        }

        public boolean isEmpty() {
            return !changed() && actions.isEmpty() && notices.isEmpty();
        }
    }

    /** A queued event, or a single trigger to fire directly. */
    private record Queued(JsonObject event, String fireOnly) { }

    /** A world event arrived. */
    public static Outcome handle(DungeonLogic logic, JsonObject event, Ctx ctx) {
        Outcome out = new Outcome();
        // Empty logic returns an empty outcome without running zone release.
        if (logic.isEmpty()) return out;
        run(logic, new Queued(event, null), ctx, out);
        return out;
    }

    /** A DM fired a trigger by hand. */
    public static Outcome fire(DungeonLogic logic, String triggerId, Ctx ctx) {
        Outcome out = new Outcome();
        // An unknown trigger id returns an empty outcome.
        if (logic.trigger(triggerId) == null) return out;
        run(logic, new Queued(null, triggerId), ctx, out);
        return out;
    }

    /** Apply a single action and resolve whatever it sets off. */
    public static Outcome apply(DungeonLogic logic, JsonObject action, Ctx ctx) {
        Outcome out = new Outcome();
        Deque<Queued> queue = new ArrayDeque<>();
        // The action is applied before the drain, so its follow-up events resolve into the same
        // outcome. A non-internal action is neither applied nor reported.
        internal(logic, action, ctx, out, queue);
        drain(logic, queue, ctx, out, 0);
        return out;
    }

    private static void run(DungeonLogic logic, Queued first, Ctx ctx, Outcome out) {
        Deque<Queued> queue = new ArrayDeque<>();
        queue.add(first);
        drain(logic, queue, ctx, out, 0);
    }

    /**
     * Resolves breadth-first: follow-ups queued by actions run after everything queued before
     * them.
     */
    private static void drain(DungeonLogic logic, Deque<Queued> queue, Ctx ctx,
                              Outcome out, int fired) {
        boolean cut = false;
        while (!queue.isEmpty()) {
            Queued next = queue.poll();
            List<DungeonLogic.Trigger> woken = new ArrayList<>();
            // A directly fired trigger skips the enabled, repeat and condition checks that
            // event-woken triggers must pass.
            if (next.fireOnly() != null) {
                DungeonLogic.Trigger t = logic.trigger(next.fireOnly());
                if (t != null) woken.add(t);
            } else {
                for (DungeonLogic.Trigger t : logic.triggers) {
                    if (!t.enabled || !matches(t.when, next.event(), ctx)) continue;
                    if (!ready(t, ctx)) continue;
                    if (t.condition != null && !test(logic, t.condition, ctx)) continue;
                    woken.add(t);
                }
                // Mechanism events also drive the doors linked to that position;
                // a door with close "while_powered" shuts on mechanism_off.
                doorsFromEvent(logic, next.event(), ctx, out, queue);
            }
            for (DungeonLogic.Trigger t : woken) {
                // The count spans the whole drain, so one event and everything it chains into
                // share the 32 firings. apply and open start a fresh count at zero.
                if (fired >= CHAIN_LIMIT) {
                    if (!cut) out.notices.add(new Notice("chain", t.id));
                    cut = true;
                    break;
                }
                fired++;
                // Firing is recorded before the actions run, so an event queued by these actions
                // cannot wake this trigger again unless its repeat allows it.
                t.fired = true;
                t.lastFired = ctx.now();
                out.triggers.add(t.id);

                // The event's own zone wins and the trigger's when zone is the fallback. Both may
                // be null.
                String zone = next.event() != null ? zoneOf(next.event()) : null;
                if (zone == null) zone = zoneOf(t.when);
                for (JsonObject action : t.then) {
                    // Internal actions are applied here and never reach the world. Anything else,
                    // including an unknown type, becomes a WorldAction.
                    if (!internal(logic, action, ctx, out, queue)) {
                        out.actions.add(new WorldAction(action, t.id, ctx.actor(), zone));
                    }
                }
            }
            // Once the limit cuts in, the rest of this event's woken triggers and every queued
            // follow-up are dropped. Only the first trigger cut off is named in the notices. Zone
            // release below still runs.
            if (cut) { queue.clear(); break; }   // abandon the whole chain, not just the trigger
        }
        // Release is checked once, after the queue is empty, and raises no events, so a zone
        // released here wakes no trigger in this pass.
        releaseZones(logic, ctx, out);
    }

    private static String zoneOf(JsonObject when) {
        JsonObject p = DungeonLogic.params(when);
        return p.has("zone") && p.get("zone").isJsonPrimitive()
                ? p.get("zone").getAsString() : null;
    }

    // ---- matching -----------------------------------------------------

    public static boolean ready(DungeonLogic.Trigger t, Ctx ctx) {
        // A null repeat behaves as "once". Any other value is a cooldown in seconds read by
        // LogicJson.seconds; with 30 seconds the trigger is ready again 30,000 ms after lastFired.
        if ("always".equals(t.repeat)) return true;
        if (!"once".equals(t.repeat) && t.repeat != null) {
            int sec = LogicJson.seconds(t.repeat, "cooldown:");
            // An unfired trigger is always ready. The product is taken in long, so a large
            // cooldown does not overflow int.
            return !t.fired || ctx.now() - t.lastFired >= sec * 1000L;
        }
        return !t.fired;
    }

    /** Set a trigger back to unfired. */
    public static void reset(DungeonLogic.Trigger t) {
        t.fired = false;
        t.lastFired = 0L;
    }

    /**
     * Types must be equal before any parameter is compared.
     */
    static boolean matches(JsonObject when, JsonObject event, Ctx ctx) {
        if (when == null || event == null) return false;
        String type = DungeonLogic.type(when);
        if (!type.equals(DungeonLogic.type(event))) return false;
        // Manual triggers never match an event; they run only through fire or a "trigger" action.
        if (type.equals("manual")) return false;
        JsonObject p = DungeonLogic.params(when);
        JsonObject e = DungeonLogic.params(event);
        return switch (type) {
            case "zone_enter", "zone_exit", "zone_emptied", "zone_all_inside"
                    -> same(p, e, "zone");
            case "mechanism" -> same(p, e, "pos")
                    && (!p.has("dim") || same(p, e, "dim"));
            case "door_opened" -> same(p, e, "door");
            // Item events are judged by the context, not by comparing parameters.
            case "item_pickup", "item_use" -> ctx.eventItemMatches(p);
            case "objective" -> same(p, e, "objective")
                    && (!p.has("state") || same(p, e, "state"));
            case "var_changed" -> same(p, e, "var");
            // Precedence is entity, then group, then zone. A defeated trigger naming none of them
            // never matches.
            case "defeated" -> p.has("entity") ? same(p, e, "entity")
                    // Only the kill that clears the group counts.
                    : p.has("group") ? same(p, e, "group")
                            && e.has("group_cleared")
                            && e.get("group_cleared").getAsBoolean()
                    : p.has("zone") && e.has("zones_cleared")
                            && contains(e.getAsJsonArray("zones_cleared"), p.get("zone"));
            default -> false;
        };
    }

    private static boolean same(JsonObject p, JsonObject e, String key) {
        // A key missing on either side fails the match, even when it is missing on both.
        return p.has(key) && e.has(key) && p.get(key).equals(e.get(key));
    }

    private static boolean contains(JsonArray arr, JsonElement el) {
        for (JsonElement x : arr) if (x.equals(el)) return true;
        return false;
    }

    // ---- conditions ---------------------------------------------------

    public static boolean test(DungeonLogic logic, JsonObject cond, Ctx ctx) {
        String type = DungeonLogic.type(cond);
        JsonObject p = DungeonLogic.params(cond);
        return switch (type) {
            case "all" -> {
                // An empty "all" list passes and an empty "any" list fails.
                for (JsonElement c : cond.getAsJsonArray("all"))
                    if (!test(logic, c.getAsJsonObject(), ctx)) yield false;
                yield true;
            }
            case "any" -> {
                for (JsonElement c : cond.getAsJsonArray("any"))
                    if (test(logic, c.getAsJsonObject(), ctx)) yield true;
                yield false;
            }
            case "not" -> !test(logic, cond.getAsJsonObject("not"), ctx);

            case "item" -> ctx.hasItem(p);
            case "objective" -> {
                DungeonLogic.Objective o = logic.objective(p.get("objective").getAsString());
                yield o != null && o.state.equals(p.get("state").getAsString());
            }
            case "var" -> {
                DungeonLogic.Var v = logic.var(p.get("var").getAsString());
                yield v != null && compare(v.value, p.get("op").getAsString(), p.get("value").getAsJsonPrimitive());
            }
            case "zone_empty" -> ctx.zoneEmpty(p.get("zone").getAsString());
            case "all_players_inside" -> ctx.allInside(p.get("zone").getAsString());
            case "zone_clear" -> ctx.zoneClear(p.get("zone").getAsString());
            case "door_is" -> {
                DungeonLogic.Door d = logic.door(p.get("door").getAsString());
                yield d != null && d.open == p.get("open").getAsBoolean();
            }
            case "dm_only" -> ctx.isDm();
            default -> false;   // an unknown condition must not open a door
        };
    }

    static boolean compare(JsonPrimitive a, String op, JsonPrimitive b) {
        // With a boolean on either side, a number counts as true when nonzero, and every op other
        // than "!=" tests equality.
        if (a.isBoolean() || b.isBoolean()) {
            boolean x = a.isBoolean() ? a.getAsBoolean() : a.getAsInt() != 0;
            boolean y = b.isBoolean() ? b.getAsBoolean() : b.getAsInt() != 0;
            return op.equals("!=") ? x != y : x == y;
        }
        long x = a.getAsLong(), y = b.getAsLong();
        return switch (op) {
            case "=" -> x == y;
            case "!=" -> x != y;
            case "<" -> x < y;
            case "<=" -> x <= y;
            case ">" -> x > y;
            case ">=" -> x >= y;
            // An unknown numeric op fails the test.
            default -> false;
        };
    }

    // ---- internal actions ---------------------------------------------

    /** @return {@code true} if {@code action} is internal and was applied here. */
    private static boolean internal(DungeonLogic logic, JsonObject action, Ctx ctx,
                                    Outcome out, Deque<Queued> queue) {
        String type = DungeonLogic.type(action);
        JsonObject p = DungeonLogic.params(action);
        switch (type) {
            case "door" -> {
                DungeonLogic.Door d = logic.door(p.get("door").getAsString());
                // A missing target still returns true, so the action is absorbed here rather than
                // passed to the world.
                if (d == null) return true;
                String to = p.get("to").getAsString();
                boolean open = to.equals("toggle") ? !d.open : to.equals("open");
                setDoor(d, open, ctx, out, queue);
            }
            case "zone" -> {
                DungeonLogic.Zone z = logic.zone(p.get("zone").getAsString());
                if (z == null) return true;
                boolean held = p.get("to").getAsString().equals("hold");
                if (z.held != held) {
                    z.held = held;
                    out.zones.add(z.id);
                }
            }
            case "objective" -> {
                DungeonLogic.Objective o = logic.objective(p.get("objective").getAsString());
                if (o == null) return true;
                switch (p.get("to").getAsString()) {
                    case "done" -> o.state = "done";
                    case "fail" -> o.state = "failed";
                    case "reveal" -> o.visible = true;
                    case "hide" -> o.visible = false;
                    // Any unrecognised "to" sets the objective back to pending.
                    default -> o.state = "pending";
                }
                out.objectives.add(o.id);
                // Reveal and hide also queue an objective event carrying the unchanged state, so
                // objective triggers with no state filter fire on them.
                queue.add(new Queued(event("objective", "objective", o.id, "state", o.state), null));
            }
            case "trigger" -> {
                DungeonLogic.Trigger t = logic.trigger(p.get("trigger").getAsString());
                if (t == null) return true;
                switch (p.get("to").getAsString()) {
                    case "enable" -> t.enabled = true;
                    case "disable" -> t.enabled = false;
                    case "reset" -> reset(t);
                    // Any unrecognised "to" fires the trigger.
                    default -> queue.add(new Queued(null, t.id));   // "fire"
                }
                // Enable, disable and reset are reported as trigger changes too, not only a fire.
                out.triggers.add(t.id);
            }
            case "var" -> {
                String id = p.get("var").getAsString();
                DungeonLogic.Var v = logic.var(id);
                if (v == null) return true;
                JsonPrimitive value = p.has("value") ? p.get("value").getAsJsonPrimitive() : null;
                switch (p.get("to").getAsString()) {
                    case "add" -> {
                        // Adding to a boolean starts from 0, and a missing or non-numeric value
                        // adds 1. The sum is clamped, so 999,998 plus 5 stores 1,000,000.
                        long cur = v.value.isBoolean() ? 0 : v.value.getAsLong();
                        long by = value != null && value.isNumber() ? value.getAsLong() : 1;
                        v.value = new JsonPrimitive(clamp(cur + by));
                    }
                    // Toggling a number turns it into a boolean: 0 becomes true, anything else
                    // false.
                    case "toggle" -> v.value = new JsonPrimitive(
                            v.value.isBoolean() ? !v.value.getAsBoolean()
                                    : v.value.getAsLong() == 0);
                    // A boolean value is stored as given, a number is clamped, and no value stores
                    // 0.
                    default -> v.value = value != null ? (value.isBoolean() ? value
                            : new JsonPrimitive(clamp(value.getAsLong()))) : new JsonPrimitive(0);
                }
                out.vars.add(id);
                // The change event is queued even when the value did not change.
                queue.add(new Queued(event("var_changed", "var", id), null));
            }
            default -> { return false; }
        }
        return true;
    }

    private static long clamp(long v) {
        return Math.max(-LogicJson.MAX_VAR, Math.min(LogicJson.MAX_VAR, v));
    }

    private static void setDoor(DungeonLogic.Door d, boolean open, Ctx ctx,
                                Outcome out, Deque<Queued> queue) {
        // An unchanged door returns early, so it queues no event and is not reported.
        if (d.open == open) return;
        d.open = open;
        if (open) d.openedAt = ctx.now();
        out.doors.add(d.id);
        // Only opening raises an event. Closing a door wakes no trigger.
        if (open) queue.add(new Queued(event("door_opened", "door", d.id), null));
    }

    /** A mechanism event reaches every door whose unlock runs through that block. */
    private static void doorsFromEvent(DungeonLogic logic, JsonObject event, Ctx ctx,
                                       Outcome out, Deque<Queued> queue) {
        String type = DungeonLogic.type(event);
        if (!type.equals("mechanism") && !type.equals("mechanism_off")) return;
        JsonElement pos = DungeonLogic.params(event).get("pos");
        for (DungeonLogic.Door door : logic.doors) {
            if (!linked(door, pos)) continue;
            // A mechanism event opens every linked door; mechanism_off closes only doors set to
            // close while_powered. The dimension is not checked here.
            if (type.equals("mechanism")) {
                setDoor(door, true, ctx, out, queue);
            } else if ("while_powered".equals(door.close)) {
                setDoor(door, false, ctx, out, queue);
            }
        }
    }

    /** Does this door's unlock run through the mechanism at this position? */
    public static boolean linked(DungeonLogic.Door door, JsonElement pos) {
        for (JsonObject c : door.unlock) {
            if (DungeonLogic.type(c).equals("mechanism")
                    && DungeonLogic.params(c).get("pos").equals(pos)) return true;
        }
        return false;
    }

    /** Release every held zone whose release condition now holds. */
    private static void releaseZones(DungeonLogic logic, Ctx ctx, Outcome out) {
        for (DungeonLogic.Zone z : logic.zones) {
            if (!releaseCheck(logic, z, ctx)) continue;
            z.held = false;
            out.zones.add(z.id);
            out.released.add(z.id);
        }
    }

    /** Would this zone release right now? */
    public static boolean releaseCheck(DungeonLogic logic, DungeonLogic.Zone z, Ctx ctx) {
        // Only a held zone with a release condition can release.
        return z.held && z.release != null && test(logic, z.release, ctx);
    }

    // ---- player input -------------------------------------------------

    /** What clicking a door with a hand can resolve to. */
    public enum UnlockKind { OPEN, CHECK, LOCKED }

    /**
     * What a click on a door does.
     *
     * <ul>
     *   <li>{@code TRY}: the door's unlock conditions are tried.
     *   <li>{@code FORCE}: a DM opens or closes the door directly.
     *   <li>{@code EDIT}: a DM edits the door.
     * </ul>
     */
    public enum DoorClick { TRY, FORCE, EDIT }

    public static DoorClick doorClick(boolean dm, boolean wand, boolean sneak,
                                      boolean canResolve) {
        // A DM with the wand edits when sneaking and forces otherwise. A DM without it forces only
        // when the door cannot resolve, and everyone else tries.
        if (dm && wand) return sneak ? DoorClick.EDIT : DoorClick.FORCE;
        return dm && !canResolve ? DoorClick.FORCE : DoorClick.TRY;
    }

    /** A block test, so the walk needs no world. */
    public interface BlockTest { boolean test(int x, int y, int z); }

    /**
     * Walks along a look in quarter-block steps and returns the first cell
     * that passes the test.
     *
     * @return the cell to act on, or {@code null} if none is hit within reach
     *         or the direction is zero.
     */
    public static int[] firstAlong(double[] origin, double[] direction,
                                   double maxDist, BlockTest isDoor) {
        double lx = direction[0], ly = direction[1], lz = direction[2];
        double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
        // The direction is normalised, so its length only matters when it is near zero.
        if (len < 1.0e-9) return null;
        // Sampling starts at t = 0, so the origin's own cell is tested first. With maxDist 5 there
        // are 21 samples, and a negative maxDist tests none.
        for (double t = 0.0; t <= maxDist; t += 0.25) {
            int x = (int) Math.floor(origin[0] + lx / len * t);
            int y = (int) Math.floor(origin[1] + ly / len * t);
            int z = (int) Math.floor(origin[2] + lz / len * t);
            if (isDoor.test(x, y, z)) return new int[] {x, y, z};
        }
        return null;
    }

    public record Unlock(UnlockKind kind, JsonObject condition) { }

    /** What the door answers to a single click. */
    public static Unlock tryUnlock(DungeonLogic logic, DungeonLogic.Door door, Ctx ctx) {
        JsonObject check = null;
        // Unlock order matters. The first passing condition opens, and the first "check" piece is
        // used only when nothing opens.
        for (JsonObject cond : door.unlock) {
            String type = DungeonLogic.type(cond);
            // A mechanism piece cannot be satisfied by a click.
            if (type.equals("mechanism")) continue;
            if (type.equals("check")) { if (check == null) check = cond; }
            else if (test(logic, cond, ctx)) return new Unlock(UnlockKind.OPEN, cond);
        }
        return check != null ? new Unlock(UnlockKind.CHECK, check)
                : new Unlock(UnlockKind.LOCKED, null);
    }

    /** A DM toggled or forced a door. */
    public static Outcome open(DungeonLogic logic, DungeonLogic.Door d, boolean on, Ctx ctx) {
        Outcome out = new Outcome();
        Deque<Queued> queue = new ArrayDeque<>();
        setDoor(d, on, ctx, out, queue);
        drain(logic, queue, ctx, out, 0);
        return out;
    }

    /** Build a synthetic event, for events that exist only inside the logic. */
    public static JsonObject event(String type, String... kv) {
        JsonObject p = new JsonObject();
        // Keys and values alternate, and a trailing key without a value is dropped.
        // event("var_changed", "var", "gold") yields params {"var": "gold"}.
        for (int i = 0; i + 1 < kv.length; i += 2) p.addProperty(kv[i], kv[i + 1]);
        return DungeonLogic.piece(type, p);
    }
}
