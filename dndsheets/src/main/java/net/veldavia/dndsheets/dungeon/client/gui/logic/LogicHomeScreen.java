/*
 * Builds the Logic tab's home list from the client-side logic snapshot and routes each row to an
 * editor. buildRows walks five tables in a fixed order: doors, zones, triggers, objectives, vars.
 * Each table gets a header, one row per entry with its coloured state, and a creator row; an
 * Advanced section at the end opens the JSON text editor. open either stacks a new home screen or
 * rebuilds the one already showing. request only asks the server for a snapshot.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Logic tab landing page: one list of doors, zones, triggers, objectives and vars, each with its
 *  visible name and state, plus a creator row per type; "Advanced" opens the JSON editor. Every
 *  screen reads/writes this same snapshot (LogicClient.logic). */
public final class LogicHomeScreen extends ListPickerScreen implements LogicScreens.Refreshable {

    private LogicHomeScreen(Screen parent) { super(LogicScreens.t("home.title"), parent); }

    /** Open the home screen, or rebuild the open one. */
    public static void open(Screen parent) {
        Minecraft mc = Minecraft.m_91087_();
        // When a home screen is already current it is refreshed in place, so parent is ignored and
        // no second home screen is stacked.
        if (mc.f_91080_ instanceof LogicHomeScreen home) {
            home.refresh();
        } else {
            mc.m_91152_(new LogicHomeScreen(parent));
        }
    }

    /** Ask the server for a fresh snapshot. */
    public static void request() {
        // Sends only a SNAPSHOT action tagged "home"; nothing on screen changes in this method.
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.SNAPSHOT, "home");
    }

    /**
     * Re-running the rebuild makes buildRows read LogicClient.logic again, so rows follow the
     * latest snapshot.
     */
    @Override public void refresh() { m_232761_(); }

    @Override
    protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected void buildRows() {
        // Row handlers capture this l, the snapshot as it stood when the rows were built, and look
        // entities up in it by id on click; the Advanced row instead reads LogicClient.logic at
        // click time.
        DungeonLogic l = LogicClient.logic;

        addHeader(LogicScreens.t("kind.door_plural"));
        for (DungeonLogic.Door d : l.doors) {
            // Open doors show green and closed doors gold.
            Component state = LogicScreens.t(d.open ? "state.open" : "state.closed")
                    .m_130940_(d.open ? ChatFormatting.GREEN : ChatFormatting.GOLD);
            addRow(Component.m_237113_(LogicScreens.label(d.name, d.id) + " · ").m_7220_(state),
                    b -> DoorEditScreen.open(LogicJson.copy(l).door(d.id), false));
        }
        // Unlike the other creator rows, this one opens no editor; it only posts a gray hint line.
        addRow(LogicScreens.t("home.new_door"), b -> LogicClient.say(
                LogicScreens.t("home.new_door_hint").m_130940_(ChatFormatting.GRAY)));

        addHeader(LogicScreens.t("kind.zone_plural"));
        for (DungeonLogic.Zone z : l.zones) {
            Component state = LogicScreens.t(z.held ? "state.held" : "state.free")
                    .m_130940_(z.held ? ChatFormatting.RED : ChatFormatting.AQUA);
            addRow(Component.m_237113_(LogicScreens.label(z.name, z.id) + " · ").m_7220_(state),
                    b -> ZoneEditScreen.open(LogicJson.copy(l).zone(z.id), false));
        }
        // The new zone is tied to the id of the client level's dimension, passed as a string.
        addRow(LogicScreens.t("home.new_zone"), b -> ZoneEditScreen.openNew(null,
                Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()));

        addHeader(LogicScreens.t("kind.trigger_plural"));
        for (DungeonLogic.Trigger t : l.triggers) {
            // Disabled takes precedence over fired: a trigger with enabled false and fired true
            // shows as disabled in dark gray.
            String key = !t.enabled ? "state.disabled" : t.fired ? "state.fired" : "state.active";
            Component state = LogicScreens.t(key).m_130940_(!t.enabled ? ChatFormatting.DARK_GRAY
                    : t.fired ? ChatFormatting.GOLD : ChatFormatting.GREEN);
            addRow(Component.m_237113_(LogicScreens.label(t.name, t.id) + " · ").m_7220_(state),
                    b -> TriggerEditScreen.open(LogicJson.copy(l).trigger(t.id), false));
        }
        addRow(LogicScreens.t("home.new_trigger"), b -> TriggerEditScreen.openNew());

        addHeader(LogicScreens.t("kind.objective_plural"));
        for (DungeonLogic.Objective o : l.objectives) {
            // A hidden tag is appended only for objectives that are not visible; visible ones get
            // an empty component.
            addRow(ObjectivesScreen.line(o.title, o.state).m_6881_()
                            .m_7220_(o.visible ? Component.m_237119_()
                                    : LogicScreens.t("state.hidden").m_130940_(ChatFormatting.DARK_GRAY)),
                    b -> ObjectiveEditScreen.open(LogicJson.copy(l).objective(o.id), false));
        }
        // Existing entries open their editor with the entity and false, while creator rows pass
        // null and true.
        addRow(LogicScreens.t("home.new_objective"), b -> ObjectiveEditScreen.open(null, true));

        addHeader(LogicScreens.t("kind.var_plural"));
        for (DungeonLogic.Var v : l.vars) {
            // Only a boolean JSON value counts as a switch, shown as on/off. Anything else is
            // shown as its string form, and a null value shows "0" tagged as a number.
            boolean isSwitch = v.value != null && v.value.isBoolean();
            Component value = isSwitch
                    ? LogicScreens.t(v.value.getAsBoolean() ? "opt.on" : "opt.off")
                    : Component.m_237113_(v.value == null ? "0" : v.value.getAsString());
            addRow(Component.m_237113_(v.id + " = ").m_7220_(value).m_7220_(Component.m_237113_(" "))
                            .m_7220_(LogicScreens.t(isSwitch ? "var.switch" : "var.number")
                                    .m_130940_(ChatFormatting.DARK_GRAY)),
                    b -> VarEditScreen.open(LogicJson.copy(l).var(v.id), false));
        }
        addRow(LogicScreens.t("home.new_var"), b -> VarEditScreen.open(null, true));

        addHeader(LogicScreens.t("home.advanced"));
        // Passing this as parent makes Back return to the home list.
        addRow(LogicScreens.t("home.as_text"), b -> LogicTextScreen.open(LogicJson.toJson(LogicClient.logic), this));
    }
}
