package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicCatalog;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.logic.LogicWorld;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** Shared helpers for the Logic tab: translation lookups, human labels, id minting, server
 *  round-trips, and the pick/prompt dialogs. */
public final class LogicScreens {

    public static final String KEY_PREFIX = "gui.dndsheets.dungeon_logic.";

    private LogicScreens() {}

    /** Translate a key under gui.dndsheets.dungeon_logic. */
    public static MutableComponent t(String key, Object... args) {
        return Component.m_237110_(KEY_PREFIX + key, args);
    }

    /** `name` when set, else the id. */
    public static String label(String name, String id) {
        // A blank name (spaces only) also falls back to the id.
        return name == null || name.isBlank() ? id : name;
    }

    /** One edit round-trip: ships the entity to the server as a put edit. */
    public static void put(String kind, Object entity) {
        // Each put ships the whole entity, not a diff.
        JsonObject edit = new JsonObject();
        edit.addProperty("op", "put");
        edit.addProperty("kind", kind);
        edit.add("entity", LogicJson.entityToJson(entity));
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.EDIT, edit.toString());
    }

    public static void delete(String kind, String id) {
        JsonObject edit = new JsonObject();
        edit.addProperty("op", "delete");
        edit.addProperty("kind", kind);
        edit.addProperty("id", id);
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.EDIT, edit.toString());
    }

    /**
     * Generic id/to payload shared by the actions that set one entity's state.
     */
    public static void set(DungeonLogicMessage.Action action, String id, String to) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("to", to);
        DungeonLogicMessage.toServer(action, p.toString());
    }

    /** Mint a fresh, unique id from a name ("bridge gate" → "bridge_gate"); collisions get
     *  a numeric suffix. */
    public static String newId(String name, Collection<String> taken) {
        // Accents are split off by NFD and dropped, runs of other characters become one "_", and
        // edge underscores are trimmed. Example: "Bridge Gâte!" becomes "bridge_gate".
        String base = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
        // Null, empty or all-symbol names fall back to "logic".
        if (base.isEmpty()) base = "logic";
        // keep ids short
        if (base.length() > 28) base = base.substring(0, 28);
        String id = base;
        int n = 2;
        while (taken.contains(id)) id = base + "_" + (n++);
        return id;
    }

    /** Ids of one table. */
    public static List<String> ids(String kind) {
        DungeonLogic l = LogicClient.logic;
        List<String> out = new ArrayList<>();
        // Kinds are the singular table names; an unknown kind gives an empty list, never null.
        switch (kind) {
            case "door" -> l.doors.forEach(d -> out.add(d.id));
            case "zone" -> l.zones.forEach(z -> out.add(z.id));
            case "trigger" -> l.triggers.forEach(tr -> out.add(tr.id));
            case "objective" -> l.objectives.forEach(o -> out.add(o.id));
            case "var" -> l.vars.forEach(v -> out.add(v.id));
            default -> {}
        }
        return out;
    }

    // --- readable piece naming: lang key + typed params → a full sentence ---------------------

    static String slotKey(LogicCatalog.Slot slot) {
        return switch (slot) {
            case EVENT -> "event";
            case ACTION -> "action";
            // Every slot other than EVENT and ACTION uses the "cond" key prefix.
            default -> "cond";
        };
    }

    /** Display name only — a piece's lang `name`. */
    public static Component pieceName(LogicCatalog.Slot slot, String type) {
        return t(slotKey(slot) + "." + type);
    }

    /** Full translated sentence interpolating the params by `say`-template name. Unknown types
     *  degrade to the bare identifier. */
    public static Component describe(JsonObject piece, LogicCatalog.Slot slot) {
        String type = DungeonLogic.type(piece);
        // Composites are checked before the catalog lookup, so they never reach the "?" fallbacks
        // below.
        if (LogicCatalog.COMPOSITES.contains(type)) return t("cond.composite." + type);
        JsonObject p = DungeonLogic.params(piece);
        LogicCatalog.Piece spec = switch (slot) {
            case EVENT -> LogicCatalog.event(type);
            case ACTION -> LogicCatalog.action(type);
            default -> LogicCatalog.condition(type, true); // composites handled above
        };
        // Types missing from the catalog show the bare type string.
        if (spec == null) return Component.m_237113_(type);
        String base = slotKey(slot) + "." + type;
        // sentence variant: the first anchor param present picks .say.<param>
        if (type.equals("defeated")) {
            // Only the first present of group, zone, entity is shown, in that order; the other
            // params of "defeated" are ignored.
            for (String which : List.of("group", "zone", "entity")) {
                if (p.has(which)) return t(base + ".say." + which, value(spec, which, p.get(which)));
            }
        }
        // required params in declared order, missing ones as "?"
        List<Object> args = new ArrayList<>();
        List<LogicCatalog.Param> optional = new ArrayList<>();
        for (LogicCatalog.Param param : spec.params()) {
            if (param.optional()) { optional.add(param); continue; }
            // Arguments are positional, so the lang ".say" template must list its placeholders in
            // the declared order of the required params.
            args.add(p.has(param.name()) ? value(spec, param.name(), p.get(param.name())) : "?");
        }
        MutableComponent out = t(base + ".say", args.toArray());
        // present optional params (except dim) appended as small labeled clauses
        for (LogicCatalog.Param param : optional) {
            // "dim" is never shown, even when present.
            if (p.has(param.name()) && !param.name().equals("dim")) {
                out.m_130946_(" ").m_7220_(t(base + "." + param.name(), value(spec, param.name(), p.get(param.name()))));
            }
        }
        return out;
    }

    /**
     * Returns either a String or a Component, because both can be used as translation arguments.
     */
    private static Object value(LogicCatalog.Piece spec, String name, JsonElement value) {
        LogicCatalog.Param param = spec.params().stream().filter(x -> x.name().equals(name)).findFirst().orElse(null);
        // An unknown param name or an absent value shows as "?".
        if (param == null || value == null) return "?";
        DungeonLogic l = LogicClient.logic;
        return switch (param.kind()) {
            // Reference kinds expect a string id and fall back to the raw id when it is not in the
            // snapshot.
            case ZONE -> zoneName(value.getAsString());
            case DOOR -> { DungeonLogic.Door d = l.door(value.getAsString());
                           yield d != null ? label(d.name, d.id) : value.getAsString(); }
            case OBJECTIVE -> { DungeonLogic.Objective o = l.objective(value.getAsString());
                                yield o != null ? label(o.title, o.id) : value.getAsString(); }
            case TRIGGER -> { DungeonLogic.Trigger tr = l.trigger(value.getAsString());
                              yield tr != null ? label(tr.name, tr.id) : value.getAsString(); }
            // "op" shows its raw value; other enums localize theirs
            case ENUM -> name.equals("op") ? value.getAsString() : t("opt." + value.getAsString());
            // Produces the keys opt.true and opt.false.
            case BOOL -> t("opt." + value.getAsBoolean());
            case SKILL -> LogicWorld.skillName(value.getAsString());
            case ITEM -> itemName(value.getAsString());
            case POS -> pos(value);
            case SPAWN_AT -> { JsonObject at = value.getAsJsonObject();
                               yield at.has("zone") ? zoneName(at.get("zone").getAsString()) : pos(at.get("pos")); }
            // NBT params contribute an empty string, so their content is never rendered.
            case NBT -> "";
            // anything else is shown as-is
            default -> value.isJsonPrimitive() ? value.getAsString() : value.toString();
        };
    }

    private static String zoneName(String id) {
        DungeonLogic.Zone z = LogicClient.logic.zone(id);
        return z != null ? label(z.name, z.id) : id;
    }

    private static String pos(JsonElement value) {
        // Only a three-element array is formatted, e.g. [1,64,-3] as "1 64 -3"; anything else
        // shows as raw JSON text.
        if (value.isJsonArray() && value.getAsJsonArray().size() == 3) {
            JsonArray a = value.getAsJsonArray();
            return a.get(0).getAsInt() + " " + a.get(1).getAsInt() + " " + a.get(2).getAsInt();
        }
        return value.toString();
    }

    public static Component itemName(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        // The null check covers ids that do not parse; unregistered ids fall through to the raw
        // text below.
        if (key != null && BuiltInRegistries.f_257033_.m_7804_(key)) {
            return BuiltInRegistries.f_257033_.m_7745_(key).m_41466_();
        }
        return Component.m_237113_(id); // unknown item — shown as the raw id
    }

    // --- parser errors, readable --------------------------------------------------------------
    public static Component error(LogicJson.Error error) {
        MutableComponent out = Component.m_237119_();
        // The line prefix appears only when the line number is positive.
        if (error.line() > 0) out.m_7220_(t("err.line", error.line())).m_130946_(" · ");
        if (!error.path().isEmpty()) out.m_7220_(Component.m_237113_(error.path() + ": "));
        // Every "ref_<kind>" code shares the err.ref template with the kind's name as its second
        // argument; "ref_door", for example, passes kind.door. Other codes pass "" so both
        // template shapes take two arguments.
        String code = error.code().startsWith("ref_") ? "ref" : error.code();
        Object what = error.code().startsWith("ref_") ? t("kind." + error.code().substring(4)) : "";
        return out.m_7220_(t("err." + code, error.arg(), what));
    }

    // --- small picker/prompt composites -------------------------------------------------------

    /** Callback hook so a screen refreshes itself after an in-place edit lands. */
    public interface Refreshable { void refresh(); }

    /** One option of a list picker. */
    public record Option(Component label, String value) {}

    /** Opens a list picker for one option over the current screen. */
    public static void pick(Component title, List<Option> options, Consumer<String> onPick) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new PickList(title, options, onPick, mc.f_91080_));
    }

    /** Opens a one-field text prompt over the current screen. */
    public static void prompt(Component title, String label, String initial, int max, Consumer<String> onConfirm) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new TextPrompt(title, label, initial, max, onConfirm, mc.f_91080_));
    }

    private static final class PickList extends ListPickerScreen {
        private final List<Option> options;
        private final Consumer<String> onPick;
        PickList(Component title, List<Option> options, Consumer<String> onPick, Screen parent) {
            super(title, parent);
            this.options = options;
            this.onPick = onPick;
        }
        @Override protected void buildRows() {
            for (Option option : options) {
                addRow(option.label(), b -> { // the picker closes first, then the backdrop screen
                    // re-initializes after the pick has run
                    Minecraft.m_91087_().m_91152_(parentScreen());
                    onPick.accept(option.value());
                    reinit(parentScreen());
                });
            }
        }
        @Override protected Component emptyMessage() { return t("pick.empty"); }
    }

    private static final class TextPrompt extends SmallFormScreen {
        private final String label;
        private final String initial;
        private final int max;
        private final Consumer<String> onConfirm;
        private EditBox box;
        TextPrompt(Component title, String label, String initial, int max, Consumer<String> onConfirm, Screen parent) {
            super(title, 1, parent);
            this.label = label;
            this.initial = initial;
            this.max = max;
            this.onConfirm = onConfirm;
        }
        @Override protected void buildForm() { box = addField(label, initial, max); }
        @Override protected void onConfirm() {
            // Input is trimmed before the callback sees it.
            String value = box.m_94155_().trim();
            Minecraft.m_91087_().m_91152_(parentScreen());
            onConfirm.accept(value); // runs like a button press: may create + open the next screen
            reinit(parentScreen());
        }
    }

    /** Force a clean re-init of a backdrop screen if it is the current screen. */
    public static void reinit(Screen screen) {
        Minecraft mc = Minecraft.m_91087_();
        // Re-runs init with the screen's current size, and only while that screen is still
        // showing.
        if (screen != null && mc.f_91080_ == screen) screen.m_6575_(mc, screen.f_96543_, screen.f_96544_);
    }

    /** Plain-string translation under gui.dndsheets.dungeon_logic. */
    static String i18n(String key, Object... args) {
        return I18n.m_118938_(KEY_PREFIX + key, args);
    }
}
