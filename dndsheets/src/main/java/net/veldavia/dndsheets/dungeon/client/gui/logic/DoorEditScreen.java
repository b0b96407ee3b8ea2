/*
 * Edits a DungeonLogic.Door in place through prompt and pick rows, then sends it on save. A door
 * opened through open is pushed with LogicScreens.put. A draft door, opened through openDraft, is
 * sent as a STAMP message and passed to the draft callback instead. Unlock conditions come from
 * ActionPickScreen and are appended straight to door.unlock. Open now, close now and delete are
 * offered only when the door is not new, and drafts are always opened as new.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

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
 * The door editor: name, unlock conditions, consume, close behaviour, retry and message. Saving pushes the door; open now/close now are sent to the server.
 */
public final class DoorEditScreen extends ListPickerScreen {

    private final DungeonLogic.Door door;
    /**
     * False for a door already in the dungeon; only then are open now, close now and delete shown.
     */
    private final boolean isNew;

    /** Set by {@link #openDraft}: receives the door when it is saved. Null for a door that is already in the dungeon. */
    private java.util.function.Consumer<DungeonLogic.Door> onDraftSave;

    private DoorEditScreen(DungeonLogic.Door door, boolean isNew, Screen parent) {
        super(LogicScreens.t("door.title", LogicScreens.label(door.name, door.id)), parent);
        this.door = door;
        this.isNew = isNew;
    }

    public static void open(DungeonLogic.Door door, boolean isNew) {
        if (door == null) return;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new DoorEditScreen(door, isNew, mc.f_91080_));
    }

    /**
     * Edit a door held in a draft. Saving stamps the door and hands it to the callback instead of putting it into
     * the dungeon.
     */
    public static void openDraft(DungeonLogic.Door draft, java.util.function.Consumer<DungeonLogic.Door> onSave) {
        // A null draft opens nothing; a draft is always treated as new.
        if (draft == null) return;
        Minecraft mc = Minecraft.m_91087_();
        DoorEditScreen screen = new DoorEditScreen(draft, true, mc.f_91080_);
        screen.onDraftSave = onSave;
        // Ask the server for a snapshot before editing.
        net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage.toServer(
                net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage.Action.SNAPSHOT, "none");
        mc.m_91152_(screen);
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/dungeon_logic";
    }

    @Override
    protected void buildRows() {
        addRow(LogicScreens.t("field.name", LogicScreens.label(door.name, door.id)), b -> LogicScreens.prompt(
                LogicScreens.t("field.name_title"), LogicScreens.i18n("field.name_label"),
                door.name == null ? "" : door.name, 64, text -> { if (!text.isEmpty()) door.name = text; }));
        // A draft door has no block count to show.
        boolean draft = onDraftSave != null;
        if (!draft) {
            addRow(LogicScreens.t("door.blocks", door.blocks.size(), LogicScreens.t("door.kind." + door.kind)).m_130940_(ChatFormatting.GRAY), b -> {});
        }

        // Unlock conditions; an empty list means only the DM can open the door.
        addHeader(LogicScreens.t("door.opens_with"));
        if (door.unlock.isEmpty()) {
            addRow(LogicScreens.t("door.dm_only").m_130940_(ChatFormatting.GRAY), b -> {});
        }
        // Loops over a copy because a row's action removes its condition from door.unlock.
        for (JsonObject condition : List.copyOf(door.unlock)) {
            addRow(Component.m_237113_("✕ ").m_7220_(LogicScreens.describe(condition, LogicCatalog.Slot.DOOR_CONDITION)),
                    b -> { door.unlock.remove(condition); m_232761_(); });
        }
        // The add row disappears once there are 32 conditions; for a draft, the picker leaves out
        // mechanism pieces.
        if (door.unlock.size() < 32) {
            addRow(LogicScreens.t("door.add_condition"), b -> ActionPickScreen.open(LogicCatalog.Slot.DOOR_CONDITION,
                    door.unlock::add, draft));
        }

        addHeader(LogicScreens.t("door.options"));
        addRow(LogicScreens.t("door.consume", LogicScreens.t(door.consume ? "opt.yes" : "opt.no")), b -> {
            door.consume = !door.consume;
            m_232761_();
        });
        addRow(LogicScreens.t("door.close", closeLabel()), b -> LogicScreens.pick(LogicScreens.t("door.close_title"), List.of(
                new LogicScreens.Option(LogicScreens.t("door.close.stay"), "stay"),
                new LogicScreens.Option(LogicScreens.t("door.close.after_pick"), "after"),
                new LogicScreens.Option(LogicScreens.t("door.close.while_powered"), "while_powered")), choice -> {
            // Timed closing asks for its delay in seconds, from 1 to 600.
            if (!choice.equals("after")) { door.close = choice; return; }
            // The prompt starts from the current delay given by LogicJson.seconds, raised to 5 if
            // lower.
            int now = Math.max(5, LogicJson.seconds(door.close, "after:"));
            // The answer is clamped to 1..600 and stored as "after:n"; bad text keeps the start
            // value, e.g. with start 30, "abc" gives "after:30" and "900" gives "after:600".
            LogicScreens.prompt(LogicScreens.t("door.close_title"), LogicScreens.i18n("param.range", 1, 600),
                    String.valueOf(now), 4, text -> door.close = "after:"
                            + Math.max(1, Math.min(600, parse(text, now))));
        }));
        addRow(LogicScreens.t("door.retry", door.retry), b -> LogicScreens.prompt(LogicScreens.t("door.retry_title"),
                LogicScreens.i18n("param.range", 0, 60), String.valueOf(door.retry), 3,
                text -> door.retry = Math.max(0, Math.min(60, parse(text, door.retry)))));
        addRow(LogicScreens.t("door.message", messageLabel()), b -> LogicScreens.pick(LogicScreens.t("door.message_title"), List.of(
                new LogicScreens.Option(LogicScreens.t("door.message.generic"), "generic"),
                new LogicScreens.Option(LogicScreens.t("door.message.needs"), "needs"),
                new LogicScreens.Option(LogicScreens.t("door.message.custom"), "custom")), choice -> {
            if (!choice.equals("custom")) { door.message = choice; return; }
            // Any message other than generic or needs counts as custom text and is prefilled; an
            // empty answer leaves the message unchanged.
            String current = isCustom() ? door.message : "";
            LogicScreens.prompt(LogicScreens.t("door.message_title"), LogicScreens.i18n("field.text_label"),
                    current, 128, text -> { if (!text.isEmpty()) door.message = text; });
        }));

        // Open now and close now are only offered for a door that already exists.
        addHeader(LogicScreens.t("common.actions"));
        if (!isNew) {
            addRow(LogicScreens.t("door.open_now"), b -> LogicScreens.set(DungeonLogicMessage.Action.DOOR, door.id, "open"));
            addRow(LogicScreens.t("door.close_now"), b -> LogicScreens.set(DungeonLogicMessage.Action.DOOR, door.id, "close"));
        }
        addRow(LogicScreens.t("common.save").m_130940_(ChatFormatting.GREEN), b -> {
            if (draft) {
                // A draft is sent as its entity JSON for stamping and then handed to the callback,
                // instead of being put into the dungeon.
                net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage.toServer(
                        net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage.Action.STAMP,
                        net.veldavia.dndsheets.dungeon.logic.LogicJson.entityToJson(door).toString());
                onDraftSave.accept(door);
            } else {
                LogicScreens.put("door", door);
            }
            m_7379_();
        });
        if (!isNew) {
            addRow(LogicScreens.t("common.delete").m_130940_(ChatFormatting.RED), b ->
                    ConfirmScreen.ask(f_96539_, () -> { LogicScreens.delete("door", door.id); Minecraft.m_91087_().m_91152_(parentScreen()); }));
        }
    }

    private boolean isCustom() {
        return !door.message.equals("generic") && !door.message.equals("needs");
    }

    private Component closeLabel() {
        // A timed close shows its seconds; any other value is used as a key suffix, e.g. "stay"
        // gives door.close.stay.
        int after = LogicJson.seconds(door.close, "after:");
        if (after > 0) return LogicScreens.t("door.close.after", after);
        return LogicScreens.t("door.close." + door.close);
    }

    private Component messageLabel() {
        // Custom messages are shown as they stand, in quotes.
        return isCustom() ? Component.m_237113_("“" + door.message + "”")
                : LogicScreens.t("door.message." + door.message);
    }

    /** Parse a trimmed integer, or return the fallback if it is not one. */
    static int parse(String text, int fallback) {
        // Surrounding spaces are trimmed, so " 12 " gives 12, while "1.5" gives the fallback.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
