package net.veldavia.dndsheets.dungeon.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.veldavia.dndsheets.dungeon.client.gui.logic.DoorCheckScreen;
import net.veldavia.dndsheets.dungeon.client.gui.logic.DoorEditScreen;
import net.veldavia.dndsheets.dungeon.client.gui.logic.LogicHomeScreen;
import net.veldavia.dndsheets.dungeon.client.gui.logic.LogicScreens;
import net.veldavia.dndsheets.dungeon.client.gui.logic.LogicTextScreen;
import net.veldavia.dndsheets.dungeon.client.gui.logic.ObjectivesScreen;
import net.veldavia.dndsheets.dungeon.client.gui.logic.ZoneEditScreen;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The client mirror of the DM's dungeon logic, plus the client half of the relay. Server pushes (snapshot,
 * objectives, overlay, errors) arrive through {@link #receive}; GUIs read {@link #logic} from here. A slice request
 * is answered through a one-shot callback.
 */
public final class LogicClient {
    private LogicClient() {}

    /** The DM's logic as last pushed by the server. GUIs open their screen against this. */
    public static DungeonLogic logic = new DungeonLogic();
    /** The last pushed objectives list. */
    public static List<JsonObject> objectives = new ArrayList<>();
    /** The last pushed overlay data (zones, doors, links), or null before the first push. Drawn by {@link LogicOverlay}. */
    public static JsonObject overlay;
    /** Whether the overlay is shown regardless of the held item; flipped by an overlay push carrying {@code toggle}. */
    public static boolean showOverlay;
    /** The consumer waiting for the next 'slice' answer. */
    private static Consumer<JsonObject> pendingSlice;

    /** Ask the server for a slice of the logic; {@code onAnswer} gets it once it arrives. Only the latest request's
     *  consumer is kept. */
    public static void requestSlice(String session, String name, Consumer<JsonObject> onAnswer) {
        // Answers aren't matched to requests. The next slice answer goes to the latest consumer,
        // and earlier ones are never called.
        pendingSlice = onAnswer;
        JsonObject request = new JsonObject();
        request.addProperty("session", session);
        request.addProperty("name", name);
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.SLICE, request.toString());
    }

    /** A payload arrived from the server; route it by action. */
    public static void receive(DungeonLogicMessage.Action action, String payload) {
        // An empty payload is ignored for every action.
        if (payload.isEmpty()) return;
        switch (action) {
            case SNAPSHOT -> snapshot(JsonParser.parseString(payload).getAsJsonObject());
            case OBJECTIVES -> {
                JsonObject message = JsonParser.parseString(payload).getAsJsonObject();
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement element : message.getAsJsonArray("list")) list.add(element.getAsJsonObject());
                objectives = list;
                // "open" is required, and a missing one throws here.
                if (message.get("open").getAsBoolean()) ObjectivesScreen.open();
                else ObjectivesScreen.refreshIfOpen();
            }
            case OVERLAY -> {
                JsonObject message = JsonParser.parseString(payload).getAsJsonObject();
                // toggle flips visibility and is removed so the stored overlay holds only data. An
                // overlay push without toggle replaces the data but keeps visibility.
                if (message.has("toggle")) { showOverlay = !showOverlay; message.remove("toggle"); }
                overlay = message;
            }
            case ERRORS -> errors(JsonParser.parseString(payload).getAsJsonArray());
            default -> { }
        }
    }

    private static void snapshot(JsonObject message) {
        if (message.has("logic")) {
            // Normalize before any screen reads the mirror.
            DungeonLogic fresh = LogicJson.entityFromJson(message.get("logic"), DungeonLogic.class);
            LogicJson.normalize(fresh);
            logic = fresh;
        }
        if (message.has("too_big")) {
            say(Component.m_237115_("gui.dndsheets.dungeon_logic.too_big").m_130940_(ChatFormatting.RED));
        }
        // Every snapshot must carry "open".
        String open = message.get("open").getAsString();
        Minecraft mc = Minecraft.m_91087_();
        if (open.equals("home")) {
            LogicHomeScreen.open(mc.f_91080_);
        } else if (open.startsWith("door:")) {
            DungeonLogic.Door door = logic.door(open.substring("door:".length()));
            // The screen edits a copy, so the mirror changes only through a later server push.
            if (door != null) DoorEditScreen.open(LogicJson.copy(logic).door(door.id), false);
        } else if (open.equals("door_new")) {
            DoorEditScreen.open(LogicJson.entityFromJson(message.get("door"), DungeonLogic.Door.class), true);
        } else if (open.equals("zone_new")) {
            ZoneEditScreen.openNew(intArray(message.getAsJsonArray("box")), message.get("dim").getAsString());
        } else if (open.equals("paste_box")) {
            // The box fills an open zone screen. If the box is present but no zone screen is open,
            // nothing happens.
            if (mc.f_91080_ instanceof ZoneEditScreen zone && message.has("box")) {
                zone.setBox(intArray(message.getAsJsonArray("box")), message.get("dim").getAsString());
            } else if (!message.has("box")) {
                say(Component.m_237115_("gui.dndsheets.dungeon_logic.zone.no_paste").m_130940_(ChatFormatting.GOLD));
            }
        } else if (open.equals("check")) {
            DoorCheckScreen.open(message);
        } else if (open.equals("text")) {
            LogicTextScreen.open(message.get("text").getAsString(), mc.f_91080_);
        } else if (open.equals("slice")) {
            // pendingSlice is cleared before the call so the callback can issue a new request.
            Consumer<JsonObject> callback = pendingSlice;
            pendingSlice = null;
            // A slice answer with no waiting request is dropped.
            if (callback != null) callback.accept(message);
        } else if (mc.f_91080_ instanceof LogicScreens.Refreshable refreshable) {
            // Any other snapshot refreshes the open logic screen against the new mirror.
            refreshable.refresh();
        }
    }

    private static void errors(JsonArray list) {
        List<LogicJson.Error> errors = new ArrayList<>();
        for (JsonElement element : list) errors.add(LogicJson.Error.fromJson(element.getAsJsonObject()));
        // Errors go into an open text screen, or otherwise one red chat line each.
        if (Minecraft.m_91087_().f_91080_ instanceof LogicTextScreen text) text.showErrors(errors);
        else for (LogicJson.Error error : errors)
            say(LogicScreens.error(error).m_6881_().m_130940_(ChatFormatting.RED));
    }

    private static int[] intArray(JsonArray array) {
        int[] out = new int[array.size()];
        for (int i = 0; i < out.length; i++) out[i] = array.get(i).getAsInt();
        return out;
    }

    /** A localized line in the player's chat. */
    public static void say(Component text) {
        // With no local player, the line is dropped.
        if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(text, false);
    }
}
