/*
 * Lets the user build one logic piece for a given slot. buildRows lists the pieces LogicCatalog
 * offers for that slot. Picking one returns to the parent editor and starts ask, which walks the
 * piece's parameter list by index: it opens one prompt or pick per parameter and recurses with i +
 * 1 from that answer's callback. Every answer writes into one shared JsonObject. Once the index
 * passes the last parameter, the object is wrapped by DungeonLogic.piece, handed to onPiece, and
 * the editor is re-initialised. Reference lists come from LogicClient.logic, and defaults come
 * from the player's hand, crosshair and position.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.veldavia.dndsheets.client.gui.ChoiceScreen;
import net.veldavia.dndsheets.client.gui.ItemPickerScreen;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.client.LogicClient;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicCatalog;
import net.veldavia.dndsheets.dungeon.logic.LogicWorld;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The piece picker: offer one configurable slot's pieces, gather their parameters in order, and hand the finished piece {@code {type, params}} to the callback.
 * <p>
 *     Parameter prompts reuse the small prompt/choice machinery from the other editors, plus {@link ChoiceScreen} for monsters and {@link ItemPickerScreen} for items.
 * </p>
 */
public final class ActionPickScreen extends ListPickerScreen {

    /**
     * The slot whose offered pieces are listed; it also picks the title key.
     */
    private final LogicCatalog.Slot slot;
    private final Consumer<JsonObject> onPiece;
    /**
     * When true, pieces of type "mechanism" are left out of the rows; open sets it after
     * construction but before the screen is shown.
     */
    private boolean draft;

    private ActionPickScreen(LogicCatalog.Slot slot, Consumer<JsonObject> onPiece, Screen parent) {
        // The title key is "pick." plus the slot key, with "_door" appended only for
        // DOOR_CONDITION.
        super(LogicScreens.t("pick." + LogicScreens.slotKey(slot)
                + (slot == LogicCatalog.Slot.DOOR_CONDITION ? "_door" : "")), parent);
        this.slot = slot;
        this.onPiece = onPiece;
    }

    public static void open(LogicCatalog.Slot slot, Consumer<JsonObject> onPiece) {
        // Non-draft opening, so mechanism pieces are offered too.
        open(slot, onPiece, false);
    }

    /** Open the picker; for a draft editor, mechanism pieces are left out. */
    public static void open(LogicCatalog.Slot slot, Consumer<JsonObject> onPiece, boolean draft) {
        Minecraft mc = Minecraft.m_91087_();
        // The screen showing when the picker opens becomes its parent, which each row later
        // returns to before asking parameters.
        ActionPickScreen screen = new ActionPickScreen(slot, onPiece, mc.f_91080_);
        screen.draft = draft;
        mc.m_91152_(screen);
    }

    @Override
    protected void buildRows() {
        for (LogicCatalog.Piece piece : LogicCatalog.offered(slot)) {
            if (draft && piece.type().equals("mechanism")) continue;
            addRow(LogicScreens.pieceName(slot, piece.type()), b -> {
                // Leave the picker for the parent editor first, so the parameter prompts return
                // there and the finished piece lands in that editor; the editor is re-initialised
                // afterwards so the new piece shows.
                Screen editor = parentScreen();
                Minecraft.m_91087_().m_91152_(editor);
                // The walk starts at index 0 with an empty object; if any step's callback returns
                // without continuing, onPiece is never called and nothing is added.
                ask(piece, 0, new JsonObject(), params -> {
                    onPiece.accept(DungeonLogic.piece(piece.type(), params));
                    LogicScreens.reinit(editor);
                });
            });
        }
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/dungeon_logic";
    }

    /** Walk the piece's parameters one at a time, asking each in order, then call the callback with the gathered parameters. */
    private static void ask(LogicCatalog.Piece piece, int i, JsonObject params, Consumer<JsonObject> done) {
        // Base case: every parameter has been handled (or the piece has none), so the gathered
        // object goes to done.
        if (i >= piece.params().size()) {
            done.accept(params);
            return;
        }
        LogicCatalog.Param param = piece.params().get(i);
        // next runs an answer's write and then moves on to parameter i + 1, so each case below
        // only decides what to store.
        java.util.function.Consumer<Runnable> next = r -> {
            r.run();
            ask(piece, i + 1, params, done);
        };
        // skip moves on to the next parameter without writing anything.
        java.lang.Runnable skip = () -> ask(piece, i + 1, params, done);
        Component title = LogicScreens.t("param." + param.name());
        String name = param.name();

        // defeated: asks once for either a group name or a zone, then finishes the piece directly.
        if (piece.type().equals("defeated")) {
            // Any parameter other than group is skipped; because the group branch calls done
            // itself, parameters listed after group are never reached.
            if (!name.equals("group")) {
                skip.run();
                return;
            }
            LogicScreens.pick(LogicScreens.t("param.defeated"), List.of(
                    new LogicScreens.Option(LogicScreens.t("opt.by_group"), "group"),
                    new LogicScreens.Option(LogicScreens.t("opt.by_zone"), "zone")), which -> {
                if (which.equals("group")) {
                    LogicScreens.prompt(LogicScreens.t("param.group"), LogicScreens.i18n("param.group"), "", 32, text -> {
                        // An empty group name ends the walk here, so no piece is made.
                        if (text.isEmpty()) return;
                        params.addProperty("group", text);
                        done.accept(params);
                    });
                } else {
                    pickRef("zone", id -> {
                        params.addProperty("zone", id);
                        done.accept(params);
                    });
                }
            });
            return;
        }
        // Dim is never asked: it is always the client's current dimension.
        if (name.equals("dim")) {
            next.accept(() -> params.addProperty("dim", Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()));
            return;
        }
        switch (param.kind()) {
            // The kind name in lower case, e.g. OBJECTIVE becomes "objective", chooses the list
            // pickRef builds and its "kind.objective" title.
            case ZONE, DOOR, OBJECTIVE, TRIGGER, VAR -> pickRef(param.kind().name().toLowerCase(java.util.Locale.ROOT),
                    id -> next.accept(() -> params.addProperty(name, id)));
            // The prompt starts at min and accepts up to six characters.
            case INT -> LogicScreens.prompt(title, LogicScreens.i18n("param.range", param.min(), param.max()),
                    String.valueOf(param.min()), 6, text -> {
                int n;
                // Unparseable text falls back to min, then the value is clamped; e.g. with min 1
                // and max 20, "abc" gives 1 and "50" gives 20.
                try { n = Integer.parseInt(text); } catch (NumberFormatException e) { n = param.min(); }
                int value = Math.max(param.min(), Math.min(param.max(), n));
                next.accept(() -> params.addProperty(name, value));
            });
            case TEXT, MONSTER -> {
                if (param.kind() == LogicCatalog.Kind.MONSTER) {
                    // Only the first, trimmed entry of the comma-separated answer is kept; a blank
                    // answer ends the walk without a piece.
                    ChoiceScreen.request("MONSTER", false, "", csv -> {
                        if (csv.isBlank()) return;
                        next.accept(() -> params.addProperty(name, csv.split(",")[0].trim()));
                    });
                } else {
                    // A max of 0 or below means no limit is set, so 64 characters are allowed.
                    int max = param.max() > 0 ? param.max() : 64;
                    LogicScreens.prompt(title, LogicScreens.i18n(param.optional() ? "param.optional" : "param.text"),
                            "", max, text -> {
                        // Empty text ends the walk for a required parameter; for an optional one
                        // the walk continues and the property is left out.
                        if (text.isEmpty() && !param.optional()) return;
                        next.accept(() -> { if (!text.isEmpty()) params.addProperty(name, text); });
                    });
                }
            }
            case ENUM -> {
                List<LogicScreens.Option> options = new ArrayList<>();
                // Optional enums get a leading default option with value "", which leaves the
                // property unset.
                if (param.optional()) options.add(new LogicScreens.Option(LogicScreens.t("opt.default"), ""));
                for (String o : param.options()) {
                    // Operators are shown as they are rather than translated.
                    options.add(new LogicScreens.Option(name.equals("op")
                            ? Component.m_237113_(o)
                            : LogicScreens.t("opt." + o), o));
                }
                LogicScreens.pick(title, options, value -> next.accept(() -> {
                    if (!value.isEmpty()) params.addProperty(name, value);
                }));
            }
            // The choice is stored as a JSON boolean, not as the string.
            case BOOL -> LogicScreens.pick(title, List.of(
                    new LogicScreens.Option(LogicScreens.t("opt.true"), "true"),
                    new LogicScreens.Option(LogicScreens.t("opt.false"), "false")),
                    value -> next.accept(() -> params.addProperty(name, Boolean.parseBoolean(value))));
            case VALUE -> {
                // For a var piece whose "to" answer was "toggle", the value is skipped; this
                // depends on "to" coming earlier in the parameter list, since params only holds
                // answers already given.
                if (piece.type().equals("var")
                        && "toggle".equals(params.has("to") ? params.get("to").getAsString() : "")) {
                    skip.run();
                    break;
                }
                LogicScreens.prompt(title, LogicScreens.i18n("param.value_hint"), "", 12, text -> {
                    // Empty input skips an optional value; for a required one the walk stops.
                    if (text.isEmpty()) {
                        if (param.optional()) skip.run();
                        return;
                    }
                    next.accept(() -> {
                        // "true" or "false" in any case become JSON booleans and other text
                        // becomes a long; text that is neither, e.g. "1.5", is stored as 0.
                        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                            params.addProperty(name, Boolean.parseBoolean(text.toLowerCase(java.util.Locale.ROOT)));
                        } else {
                            try { params.addProperty(name, Long.parseLong(text)); }
                            catch (NumberFormatException e) { params.addProperty(name, 0); }
                        }
                    });
                });
            }
            case POS -> {
                // The prompt is prefilled with the looked-at block's coordinates, separated by
                // spaces.
                BlockPos at = lookedAt();
                LogicScreens.prompt(title, LogicScreens.i18n("param.pos_hint"),
                        at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_(), 40, text -> {
                    JsonArray pos = parsePos(text);
                    // Text that parsePos rejects ends the walk with no piece.
                    if (pos != null) next.accept(() -> params.add(name, pos));
                });
            }
            // The NBT goes under the fixed key "nbt", not under the parameter name, and only when
            // the pick carried some; the NBT parameter itself is then skipped.
            case ITEM -> pickItem(piece.type(), (item, nbt) -> next.accept(() -> {
                params.addProperty(name, item);
                if (nbt != null) params.add("nbt", nbt);
            }));
            case NBT -> skip.run(); // assigned by the item pick, never asked on its own
            case SKILL -> {
                List<LogicScreens.Option> options = new ArrayList<>();
                for (String skill : LogicCatalog.SKILLS) {
                    options.add(new LogicScreens.Option(LogicWorld.skillName(skill), skill));
                }
                LogicScreens.pick(title, options, value -> next.accept(() -> params.addProperty(name, value)));
            }
            case SPAWN_AT -> {
                List<LogicScreens.Option> options = new ArrayList<>();
                // The player's position is read once here, so the "pos" choice stores where the
                // player stood when the list opened.
                BlockPos here = Minecraft.m_91087_().f_91074_.m_20183_();
                options.add(new LogicScreens.Option(LogicScreens.t("opt.here", here.m_123341_() + " " + here.m_123342_() + " " + here.m_123343_()), "pos"));
                for (DungeonLogic.Zone z : LogicClient.logic.zones) {
                    // Zone options carry "zone:" plus the id; the five-character prefix is
                    // stripped when the choice is stored.
                    options.add(new LogicScreens.Option(LogicScreens.t("opt.in_zone", LogicScreens.label(z.name, z.id)), "zone:" + z.id));
                }
                LogicScreens.pick(title, options, value -> next.accept(() -> {
                    JsonObject spawnAt = new JsonObject();
                    // The stored object is either {"zone": id} or {"pos": [x, y, z]}.
                    if (value.startsWith("zone:")) {
                        spawnAt.addProperty("zone", value.substring(5));
                    } else {
                        JsonArray pos = new JsonArray();
                        pos.add(here.m_123341_()); pos.add(here.m_123342_()); pos.add(here.m_123343_());
                        spawnAt.add("pos", pos);
                    }
                    params.add(name, spawnAt);
                }));
            }
            // A kind with no case opens nothing, so the walk stops and no piece is made.
            default -> {}
        }
    }

    /** Pick a reference from the live logic. */
    private static void pickRef(String kind, Consumer<String> onPick) {
        // Reads the client's current copy of the logic; an unknown kind yields an empty option
        // list.
        DungeonLogic l = LogicClient.logic;
        List<LogicScreens.Option> options = new ArrayList<>();
        switch (kind) {
            // Each option shows label(name, id) and returns the id; vars show only their id.
            case "zone" -> l.zones.forEach(z -> options.add(new LogicScreens.Option(Component.m_237113_(LogicScreens.label(z.name, z.id)), z.id)));
            case "door" -> l.doors.forEach(d -> options.add(new LogicScreens.Option(Component.m_237113_(LogicScreens.label(d.name, d.id)), d.id)));
            case "objective" -> l.objectives.forEach(o -> options.add(new LogicScreens.Option(Component.m_237113_(LogicScreens.label(o.title, o.id)), o.id)));
            case "trigger" -> l.triggers.forEach(t -> options.add(new LogicScreens.Option(Component.m_237113_(LogicScreens.label(t.name, t.id)), t.id)));
            case "var" -> l.vars.forEach(v -> options.add(new LogicScreens.Option(Component.m_237113_(v.id), v.id)));
            default -> {}
        }
        LogicScreens.pick(LogicScreens.t("kind." + kind), options, onPick);
    }

    /**
     * Pick an item for a give or a key, carrying its NBT.
     *
     * <p>The options are the item in the player's hand, a key-stamped copy of that item (reusing its
     * existing key if it has one), and the full item list.</p>
     */
    private static void pickItem(String type, java.util.function.BiConsumer<String, JsonObject> onPick) {
        ItemStack hand = Minecraft.m_91087_().f_91074_.m_21205_();
        List<LogicScreens.Option> options = new ArrayList<>();
        // Registry id of the held item, or null when the hand is empty, which hides both
        // hand-based options.
        String handId = hand.m_41619_() ? null
                : net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(hand.m_41720_()).toString();
        // An existing dndsheets_key tag on the held stack is read so it can be reused instead of
        // making a new key.
        String existingKey = !hand.m_41619_() && hand.m_41782_() && hand.m_41783_().m_128441_("dndsheets_key")
                ? hand.m_41783_().m_128461_("dndsheets_key") : null;
        boolean itemCondition = type.equals("item");
        // The key option appears for an "item" piece, or for any piece when the held stack already
        // has a key.
        if (handId != null && (itemCondition || existingKey != null)) {
            options.add(new LogicScreens.Option(LogicScreens.t("opt.this_key", hand.m_41786_()), "key"));
        }
        if (handId != null) {
            options.add(new LogicScreens.Option(LogicScreens.t("opt.any_item", hand.m_41786_()), "hand"));
        }
        options.add(new LogicScreens.Option(LogicScreens.t("opt.item_list"), "list"));
        LogicScreens.pick(LogicScreens.t("param.item"), options, choice -> {
            switch (choice) {
                case "key" -> {
                    JsonObject nbt = new JsonObject();
                    // A held item without a key gets a fresh random UUID as its key value.
                    nbt.addProperty("dndsheets_key", existingKey != null ? existingKey : java.util.UUID.randomUUID().toString());
                    onPick.accept(handId, nbt);
                }
                case "hand" -> onPick.accept(handId, null);
                // A null or blank result from the full list cancels; of a comma-separated result
                // only the first, trimmed id is used.
                default -> ItemPickerScreen.open(id -> {
                    if (id == null || id.isBlank()) return;
                    onPick.accept(id.split(",")[0].trim(), null);
                });
            }
        });
    }

    /** The block under the crosshair if there is one, else the player's feet. */
    private static BlockPos lookedAt() {
        Minecraft mc = Minecraft.m_91087_();
        HitResult hit = mc.f_91077_;
        // Only a hit of type BLOCK counts; otherwise the player's own position is used.
        if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
            return block.m_82425_();
        }
        return mc.f_91074_.m_20183_();
    }

    /** Parse "x y z" into a position array, null if it is not three integers. */
    private static JsonArray parsePos(String text) {
        // Spaces and commas both separate, so "10, 64 -3" gives [10, 64, -3]; a count other than
        // three, or any non-integer part, returns null.
        String[] parts = text.trim().split("[\\s,]+");
        if (parts.length != 3) return null;
        JsonArray pos = new JsonArray();
        try {
            for (String part : parts) pos.add(Integer.parseInt(part));
        } catch (NumberFormatException e) {
            return null;
        }
        return pos;
    }
}
