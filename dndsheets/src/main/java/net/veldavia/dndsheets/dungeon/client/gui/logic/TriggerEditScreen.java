package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.veldavia.dndsheets.client.gui.ConfirmScreen;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicCatalog;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One trigger as a form: name, the {@code when} event as a sentence, the {@code if}
 * conditions as a list, the {@code then} actions as an indexed list, and the options (repeat,
 * enabled) with the debug buttons (fire now, reset).
 * <p>
 * {@code if} is written as a list even though the trigger stores a single condition — a list of
 * N reads as "all must hold", which is exactly the {@code all} composite the editor writes.
 * Other composites cannot round-trip through that list, so such a trigger opens read-only;
 * its JSON is reachable via "as text".
 */
public final class TriggerEditScreen extends ListPickerScreen {

    private final DungeonLogic.Trigger trigger;
    private final boolean isNew;
    private final List<JsonObject> conditions = new ArrayList<>();
    private final boolean readOnly;

    private TriggerEditScreen(DungeonLogic.Trigger trigger, boolean isNew, Screen parent) {
        super(LogicScreens.t("trigger.title", LogicScreens.label(trigger.name, trigger.id == null ? "" : trigger.id)), parent);
        this.trigger = trigger;
        this.isNew = isNew;
        List<JsonObject> flat = new ArrayList<>();
        // Read-only is decided once, when the screen is built. Editing the trigger elsewhere does
        // not change it for this screen.
        readOnly = !flatten(trigger.condition, flat);
        conditions.addAll(flat);
    }

    public static void open(DungeonLogic.Trigger trigger, boolean isNew) {
        // A null trigger opens nothing.
        if (trigger == null) return;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new TriggerEditScreen(trigger, isNew, mc.f_91080_));
    }

    /** A fresh trigger with a default name — the id is assigned on save. */
    public static void openNew() {
        DungeonLogic.Trigger trigger = new DungeonLogic.Trigger();
        trigger.name = LogicScreens.i18n("trigger.default_name");
        open(trigger, true);
    }

    /** The condition as the editor's list: null is no conditions, an un-composed condition
     *  is a one-item list, an {@code all} composite flattens to its items — and anything
     *  carrying other composites cannot fit and comes back false (the caller then offers the
     *  read-only view). */
    private static boolean flatten(JsonObject condition, List<JsonObject> out) {
        if (condition == null) return true;
        String type = DungeonLogic.type(condition);
        if (type.equals("all")) {
            JsonElement list = condition.get("all");
            // An "all" whose value is not an array cannot be shown as a list.
            if (!list.isJsonArray()) return false;
            for (JsonElement e : list.getAsJsonArray()) {
                // A nested composite inside "all", such as {"all":[{...},{"any":[...]}]}, cannot
                // be flattened, so the whole trigger is read-only.
                if (!e.isJsonObject() || LogicCatalog.COMPOSITES.contains(DungeonLogic.type(e.getAsJsonObject())))
                    return false;
                out.add(e.getAsJsonObject());
            }
            return true;
        }
        // A top-level composite other than "all" is rejected here. Only plain conditions reach the
        // one-item case.
        if (LogicCatalog.COMPOSITES.contains(type)) return false;
        out.add(condition);
        return true;
    }

    /** The condition as the editor sees it — none = absent, one = as-is, several = {@code all}. */
    private void storeConditions() {
        // This is the inverse of flatten. A single condition is stored bare, not wrapped, so
        // flattening what is written here gives back the same list.
        if (conditions.isEmpty()) {
            trigger.condition = null;
        } else if (conditions.size() == 1) {
            trigger.condition = conditions.get(0);
        } else {
            JsonArray all = new JsonArray();
            conditions.forEach(all::add);
            JsonObject c = new JsonObject();
            c.add("all", all);
            trigger.condition = c;
        }
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildRows() {
        // The read-only view has only no-op rows and "as text", and no save button, so this screen
        // never writes the stored trigger back.
        if (readOnly) {
            addRow(LogicScreens.t("trigger.read_only").m_130940_(ChatFormatting.GOLD), b -> {});
            addRow(LogicScreens.t("trigger.as_text"), b -> asText());
            addHeader(LogicScreens.t("trigger.when"));
            if (trigger.when != null)
                addRow(LogicScreens.describe(trigger.when, LogicCatalog.Slot.EVENT), b -> {});
            addHeader(LogicScreens.t("trigger.if"));
            addRow(LogicScreens.describe(trigger.condition, LogicCatalog.Slot.CONDITION), b -> {});
            addHeader(LogicScreens.t("trigger.then"));
            for (JsonObject action : trigger.then)
                addRow(LogicScreens.describe(action, LogicCatalog.Slot.ACTION), b -> {});
            return;
        }
        addRow(LogicScreens.t("field.name", LogicScreens.label(trigger.name, trigger.id)),
                b -> LogicScreens.prompt(LogicScreens.t("field.name_title"), LogicScreens.i18n("field.name_label"),
                        trigger.name == null ? "" : trigger.name, 64, text -> {
                            // An empty name is ignored and the old name stays.
                            if (!text.isEmpty()) trigger.name = text;
                        }));
        // when — tap replaces
        addHeader(LogicScreens.t("trigger.when"));
        addRow(trigger.when == null
                        ? LogicScreens.t("trigger.when_pick").m_130940_(ChatFormatting.GOLD)
                        : LogicScreens.describe(trigger.when, LogicCatalog.Slot.EVENT),
                b -> ActionPickScreen.open(LogicCatalog.Slot.EVENT, piece -> trigger.when = piece));
        // if — the list; tap removes a condition
        addHeader(LogicScreens.t("trigger.if"));
        if (conditions.isEmpty())
            addRow(LogicScreens.t("trigger.if_none").m_130940_(ChatFormatting.GRAY), b -> {});
        for (JsonObject condition : List.copyOf(conditions))
            addRow(Component.m_237113_("✕ ").m_7220_(LogicScreens.describe(condition, LogicCatalog.Slot.CONDITION)),
                    b -> {
                        // JsonObject equality compares content, so with two identical conditions
                        // the first is removed. The change is written to the trigger at once, then
                        // the rows are rebuilt.
                        conditions.remove(condition);
                        storeConditions();
                        m_232761_();
                    });
        addRow(LogicScreens.t("trigger.if_add"),
                b -> ActionPickScreen.open(LogicCatalog.Slot.CONDITION, piece -> {
                    // Written back immediately. For example, adding a second condition turns a
                    // bare condition into {"all":[a, b]}.
                    conditions.add(piece);
                    storeConditions();
                }));
        // then — indexed, tap for a move/remove menu
        addHeader(LogicScreens.t("trigger.then"));
        for (int i = 0; i < trigger.then.size(); i++) {
            final int at = i;
            addRow(Component.m_237113_((i + 1) + ". ")
                            .m_7220_(LogicScreens.describe(trigger.then.get(i), LogicCatalog.Slot.ACTION)),
                    b -> actionMenu(at));
        }
        // Triggers hold at most 32 actions; at 32 the add row is hidden.
        if (trigger.then.size() < LogicJson.MAX_ACTIONS)
            addRow(LogicScreens.t("trigger.then_add"),
                    b -> ActionPickScreen.open(LogicCatalog.Slot.ACTION, trigger.then::add));
        // options
        addHeader(LogicScreens.t("door.options"));
        addRow(LogicScreens.t("trigger.repeat", repeatLabel()),
                b -> LogicScreens.pick(LogicScreens.t("trigger.repeat_title"), List.of(
                        new LogicScreens.Option(LogicScreens.t("trigger.repeat.once"), "once"),
                        new LogicScreens.Option(LogicScreens.t("trigger.repeat.always"), "always"),
                        new LogicScreens.Option(LogicScreens.t("trigger.repeat.cooldown_pick"), "cooldown")
                ), choice -> {
                    if (!choice.equals("cooldown")) {
                        trigger.repeat = choice;
                        return;
                    }
                    // The prompt starts at the current cooldown, but never below 30.
                    // "cooldown:120" starts at 120; "once" or "cooldown:10" starts at 30.
                    int now = Math.max(30, LogicJson.seconds(trigger.repeat, "cooldown:"));
                    LogicScreens.prompt(LogicScreens.t("trigger.repeat_title"),
                            LogicScreens.i18n("param.range", 1, 3600), String.valueOf(now), 5, text ->
                                    trigger.repeat = "cooldown:" + Math.max(1, Math.min(3600, DoorEditScreen.parse(text, now))));
                }));
        addRow(LogicScreens.t("trigger.enabled", LogicScreens.t(trigger.enabled ? "opt.yes" : "opt.no")),
                b -> {
                    trigger.enabled = !trigger.enabled;
                    m_232761_();
                });
        // actions + save/delete
        addHeader(LogicScreens.t("common.actions"));
        // Fire and reset send the trigger id to the server, and a new trigger has no id until it
        // is saved.
        if (!isNew) {
            addRow(LogicScreens.t("trigger.fire_now"),
                    b -> DungeonLogicMessage.toServer(DungeonLogicMessage.Action.FIRE, trigger.id));
            addRow(LogicScreens.t("trigger.reset"),
                    b -> DungeonLogicMessage.toServer(DungeonLogicMessage.Action.RESET, trigger.id));
        }
        addRow(LogicScreens.t("trigger.as_text"), b -> asText());
        addRow(LogicScreens.t("common.save").m_130940_(ChatFormatting.GREEN), b -> {
            // The id is made once, on first save, from the name and existing trigger ids.
            if (trigger.id == null)
                trigger.id = LogicScreens.newId(trigger.name, LogicScreens.ids("trigger"));
            LogicScreens.put("trigger", trigger);
            m_7379_();
        });
        if (!isNew)
            addRow(LogicScreens.t("common.delete").m_130940_(ChatFormatting.RED),
                    b -> ConfirmScreen.ask(f_96539_, () -> {
                        LogicScreens.delete("trigger", trigger.id);
                        // Returns to the parent rather than this screen, which would still show
                        // the deleted trigger.
                        Minecraft.m_91087_().m_91152_(parentScreen());
                    }));
    }

    /** A tapped step opens a small menu to reorder or remove it. */
    private void actionMenu(int at) {
        List<LogicScreens.Option> options = new ArrayList<>();
        // Move options appear only when a neighbour exists, so both swap indices stay in range.
        if (at > 0) options.add(new LogicScreens.Option(LogicScreens.t("trigger.move_up"), "up"));
        if (at < trigger.then.size() - 1)
            options.add(new LogicScreens.Option(LogicScreens.t("trigger.move_down"), "down"));
        options.add(new LogicScreens.Option(LogicScreens.t("trigger.remove"), "remove"));
        LogicScreens.pick(LogicScreens.describe(trigger.then.get(at), LogicCatalog.Slot.ACTION), options, choice -> {
            switch (choice) {
                case "up" -> Collections.swap(trigger.then, at, at - 1);
                case "down" -> Collections.swap(trigger.then, at, at + 1);
                // "remove" is the only other option offered.
                default -> trigger.then.remove(at);
            }
        });
    }

    /** This one trigger as JSON in the text editor. */
    private void asText() {
        // Wraps the trigger in a fresh DungeonLogic so the text editor gets the same JSON shape as
        // a full logic set.
        DungeonLogic one = new DungeonLogic();
        one.triggers.add(trigger);
        LogicTextScreen.open(LogicJson.toJson(one), this);
    }

    private Component repeatLabel() {
        // A positive cooldown shows the seconds. Otherwise the label key is built from the repeat
        // value, e.g. "trigger.repeat.once".
        int every = LogicJson.seconds(trigger.repeat, "cooldown:");
        if (every > 0) return LogicScreens.t("trigger.repeat.cooldown", every);
        return LogicScreens.t("trigger.repeat." + trigger.repeat);
    }
}
