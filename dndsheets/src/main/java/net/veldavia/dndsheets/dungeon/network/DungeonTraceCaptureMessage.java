/*
 * Carries one trace-editor drawing from a DM's client to the server and acts on it. The drawing is
 * a stack of layers, each a Cell grid with a height and sparse per-cell options, plus materials,
 * extras, optional logic, piece data and generated rooms. buffer and the reading constructor must
 * handle these fields in exactly the same order. On the server, handle either saves a piece or
 * pastes; CHECK may stop there and send a DungeonPasteCheckMessage instead. Otherwise PasteQueue
 * places the blocks, PasteHistory records the drawing and spawned creatures, and any logic goes
 * live.
 */
package net.veldavia.dndsheets.dungeon.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator;
import net.veldavia.dndsheets.dungeon.DungeonManager;
import net.veldavia.dndsheets.dungeon.DungeonPiecePlacer;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry;
import net.veldavia.dndsheets.dungeon.DungeonStyle;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.veldavia.dndsheets.dungeon.PasteHistory;
import net.veldavia.dndsheets.dungeon.PasteQueue;
import net.veldavia.dndsheets.dungeon.logic.DoorGuard;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicStore;
import net.veldavia.dndsheets.dungeon.logic.LogicTemplates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

/**
 * A drawing from the trace editor, sent by a DM through {@link DungeonTraceChunkMessage}: to paste at
 * {@code origin} (first checking the place, or not), or to store as a jigsaw piece.
 */
public class DungeonTraceCaptureMessage {

    /**
     * CHECK pastes when nothing is in the way and asks the DM otherwise; PASTE and PASTE_CARVE paste
     * at once, PASTE_CARVE clearing what stands in the open space; SAVE stores a jigsaw piece.
     */
    public enum Mode { CHECK, PASTE, PASTE_CARVE, SAVE }

    /** The longest template logic a capture carries, in characters (the whole capture is capped when joined). */
    private static final int LOGIC_MAX = 8_388_608;

    /** What a piece is saved as: see {@link DungeonPieceRegistry.DungeonPiece}. */
    public record Piece(String id, String structure, String pool, int weight, String tags) {}

    final Mode mode;
    final BlockPos origin;
    /**
     * layers, heights and options are parallel by index: layer l's cell grid, its height and its
     * options grid share l, and each options grid has its cell grid's shape.
     */
    final List<Cell[][]> layers;
    final int[] heights;
    final List<CellOptions[][]> options;
    @Nullable
    final ResourceLocation wall, floor;
    final GridToStructure.Extras extras;
    final String session, name, pieceId;
    @Nullable
    final JsonObject logic;
    @Nullable
    final Piece piece;
    @Nullable
    final String style;
    /** The party level the creatures are for; 0 for none. */
    final int level;
    /**
     * Room bounds are offsets from origin, because spawnCreatures adds them to the origin's
     * coordinates.
     */
    final List<DungeonLayoutGenerator.Room> rooms;

    public DungeonTraceCaptureMessage(Mode mode, BlockPos origin, List<Cell[][]> layers, int[] heights,
                                      List<CellOptions[][]> options, @Nullable ResourceLocation wall,
                                      @Nullable ResourceLocation floor, GridToStructure.Extras extras, String session,
                                      String name, String pieceId, @Nullable JsonObject logic, @Nullable Piece piece,
                                      @Nullable String style, int level, List<DungeonLayoutGenerator.Room> rooms) {
        this.mode = mode;
        this.origin = origin;
        this.layers = layers;
        this.heights = heights;
        this.options = options;
        this.wall = wall;
        this.floor = floor;
        this.extras = extras;
        this.session = session;
        this.name = name;
        this.pieceId = pieceId;
        this.logic = logic;
        this.piece = piece;
        this.style = style;
        this.level = level;
        this.rooms = rooms;
    }

    /**
     * Decoding mirrors buffer step by step. A change on one side must be matched on the other, or
     * every later field is read from the wrong bytes.
     */
    public DungeonTraceCaptureMessage(FriendlyByteBuf buf) {
        this.mode = buf.m_130066_(Mode.class);
        this.origin = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        int count = buf.m_130242_();
        this.layers = new ArrayList<>();
        this.options = new ArrayList<>();
        // The layer count sizes heights up front, while layers and options grow by one entry per
        // pass.
        this.heights = new int[count];
        for (int l = 0; l < count; l++) {
            heights[l] = buf.m_130242_();
            int depth = buf.m_130242_(), width = buf.m_130242_();
            // depth counts rows along z and width counts columns along x, so cells are indexed
            // [z][x].
            Cell[][] grid = new Cell[depth][width];
            CellOptions[][] opts = new CellOptions[depth][width];
            for (int z = 0; z < depth; z++) {
                // Each cell arrives as its Cell ordinal; an ordinal outside Cell.values() throws
                // ArrayIndexOutOfBoundsException.
                for (int x = 0; x < width; x++) grid[z][x] = Cell.values()[buf.m_130242_()];
            }
            // Only cells whose options were set are sent, each with its x and z. Every other slot
            // in opts stays null.
            for (int n = buf.m_130242_(); n > 0; n--) {
                int x = buf.m_130242_(), z = buf.m_130242_();
                // material is declared here but read after the door fields, matching the write
                // order: objectBlock, objectFacing, doorPool, doorFacing, material.
                ResourceLocation objectBlock = id(buf), material;
                Direction objectFacing = facing(buf);
                String doorPool = string(buf);
                Direction doorFacing = facing(buf);
                material = id(buf);
                int holes = buf.m_130242_();
                // blocks stays null unless the flag says a list follows; a list that is sent may
                // still be empty.
                ResourceLocation[] blocks = null;
                if (buf.readBoolean()) {
                    blocks = new ResourceLocation[buf.m_130242_()];
                    for (int i = 0; i < blocks.length; i++) blocks[i] = id(buf);
                }
                // The door text is the last value of each entry, read after the block list.
                opts[z][x] = new CellOptions(objectBlock, objectFacing, doorPool, doorFacing, material, holes, blocks,
                        string(buf));
            }
            layers.add(grid);
            options.add(opts);
        }
        this.wall = id(buf);
        this.floor = id(buf);
        // carve here is the drawing's own setting; handle forces it on only for PASTE_CARVE.
        boolean ceiling = buf.readBoolean(), carve = buf.readBoolean();
        ResourceLocation light = id(buf);
        int lightSpacing = buf.m_130242_();
        List<GridToStructure.Note> notes = buf.m_236845_(b -> new GridToStructure.Note(b.m_130242_(), b.m_130242_(),
                b.m_130277_()));
        this.extras = new GridToStructure.Extras(ceiling, carve, light, lightSpacing, notes);
        this.session = buf.m_130277_();
        this.name = buf.m_130277_();
        this.pieceId = buf.m_130277_();
        // Logic travels as JSON text capped at LOGIC_MAX characters, and it must parse to an
        // object.
        this.logic = buf.readBoolean() ? JsonParser.parseString(buf.m_130136_(LOGIC_MAX)).getAsJsonObject() : null;
        this.piece = buf.readBoolean() ? new Piece(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                buf.m_130242_(), buf.m_130277_()) : null;
        // style uses the nullable form: a presence flag, then the text.
        this.style = string(buf);
        this.level = buf.m_130242_();
        this.rooms = buf.m_236845_(b -> new DungeonLayoutGenerator.Room(b.m_130242_(), b.m_130242_(), b.m_130242_(),
                b.m_130242_(), b.m_130066_(DungeonLayoutGenerator.RoomKind.class)));
    }

    public static void buffer(DungeonTraceCaptureMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.mode);
        buf.writeInt(message.origin.m_123341_());
        buf.writeInt(message.origin.m_123342_());
        buf.writeInt(message.origin.m_123343_());
        buf.m_130130_(message.layers.size());
        for (int l = 0; l < message.layers.size(); l++) {
            Cell[][] grid = message.layers.get(l);
            CellOptions[][] opts = message.options.get(l);
            buf.m_130130_(message.heights[l]);
            buf.m_130130_(grid.length);
            // Width comes from the first row, so all rows are taken to share it. A grid with no
            // rows sends width 0.
            buf.m_130130_(grid.length == 0 ? 0 : grid[0].length);
            List<int[]> set = new ArrayList<>();
            for (int z = 0; z < grid.length; z++) {
                for (int x = 0; x < grid[z].length; x++) {
                    // A null cell goes out as Cell.EMPTY, so the reader never produces null cells.
                    buf.m_130130_((grid[z][x] != null ? grid[z][x] : Cell.EMPTY).ordinal());
                    // Options equal to CellOptions.EMPTY are dropped along with nulls, so such
                    // cells read back as null rather than EMPTY.
                    if (opts[z][x] != null && !opts[z][x].equals(CellOptions.EMPTY)) set.add(new int[] {x, z});
                }
            }
            // The count goes first so the reader knows how many entries follow. With set cells
            // (1,0) and (3,2), it writes 2, then 1, 0 and that cell's fields, then 3, 2 and its
            // fields.
            buf.m_130130_(set.size());
            for (int[] at : set) {
                CellOptions o = opts[at[1]][at[0]];
                buf.m_130130_(at[0]);
                buf.m_130130_(at[1]);
                // Ids and facings go through the nullable helper, so each field costs a flag plus
                // text only when present.
                string(buf, o.objectBlock());
                string(buf, o.objectFacing());
                string(buf, o.doorPool());
                string(buf, o.doorFacing());
                string(buf, o.material());
                buf.m_130130_(o.holes());
                buf.writeBoolean(o.blocks() != null);
                if (o.blocks() != null) {
                    buf.m_130130_(o.blocks().length);
                    for (ResourceLocation block : o.blocks()) string(buf, block);
                }
                string(buf, o.door());
            }
        }
        string(buf, message.wall);
        string(buf, message.floor);
        buf.writeBoolean(message.extras.ceiling());
        buf.writeBoolean(message.extras.carve());
        string(buf, message.extras.light());
        buf.m_130130_(message.extras.lightSpacing());
        buf.m_236828_(message.extras.notes(), (b, note) -> {
            b.m_130130_(note.x());
            b.m_130130_(note.z());
            b.m_130070_(note.text());
        });
        buf.m_130070_(message.session);
        buf.m_130070_(message.name);
        buf.m_130070_(message.pieceId);
        buf.writeBoolean(message.logic != null);
        // Written with the same LOGIC_MAX limit the reader applies.
        if (message.logic != null) buf.m_130072_(message.logic.toString(), LOGIC_MAX);
        buf.writeBoolean(message.piece != null);
        if (message.piece != null) {
            buf.m_130070_(message.piece.id());
            buf.m_130070_(message.piece.structure());
            buf.m_130070_(message.piece.pool());
            buf.m_130130_(message.piece.weight());
            buf.m_130070_(message.piece.tags());
        }
        string(buf, message.style);
        buf.m_130130_(message.level);
        // Each room is written as four varint bounds and its RoomKind, in the order the reading
        // lambda takes them.
        buf.m_236828_(message.rooms, (b, room) -> {
            b.m_130130_(room.minX());
            b.m_130130_(room.minZ());
            b.m_130130_(room.maxX());
            b.m_130130_(room.maxZ());
            b.m_130068_(room.kind());
        });
    }

    /** Runs on the server thread for a DM, once every piece of the capture has come. */
    public static void handle(ServerPlayer dm, DungeonTraceCaptureMessage capture) {
        // SAVE stops here: nothing is checked, pasted or recorded in history.
        if (capture.mode == Mode.SAVE) {
            savePiece(dm, capture);
            return;
        }
        // PASTE_CARVE rebuilds Extras with carve set to true and every other field kept. All other
        // modes use the extras as sent.
        GridToStructure.Extras extras = capture.mode == Mode.PASTE_CARVE ? new GridToStructure.Extras(
                capture.extras.ceiling(), true, capture.extras.light(), capture.extras.lightSpacing(),
                capture.extras.notes()) : capture.extras;
        // One conversion feeds the check, the paste and, through drawing.doors(), the logic.
        GridToStructure.Result drawing = GridToStructure.convert(capture.layers, capture.heights, capture.options, extras);
        List<GridToStructure.PlacedBlock> blocks = drawing.blocks();
        ServerLevel level = dm.m_284548_();
        // Only CHECK runs the place check; PASTE and PASTE_CARVE go straight to pasting.
        if (capture.mode == Mode.CHECK) {
            DungeonPasteCheckMessage check = DungeonPasteCheckMessage.of(level, capture.origin, blocks);
            // Any one problem (a player inside, occupied ground or a top at the limit) sends the
            // verdict back to the DM. Nothing is then pasted, recorded or made live.
            if (check.players > 0 || check.occupied || check.tooHigh) {
                DndsheetsDungeonMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> dm), check);
                return;
            }
        }
        // Creatures are not spawned here but in the callback handed to PasteQueue. Their UUIDs go
        // to PasteHistory.addSpawned, tying them to the DM's paste history.
        PasteQueue.paste(dm, level, capture.origin, blocks,
                new DungeonPiecePlacer.Materials(capture.wall, capture.floor),
                Component.m_237110_("chat.dndsheets.dungeon.pasted", blocks.size()),
                () -> PasteHistory.addSpawned(dm, spawnCreatures(level, capture)));
        PasteHistory.setDrawing(dm, capture.session, capture.name);
        // Logic is applied right after the queue call and does not wait for the spawn callback.
        pasteLogic(dm, capture, drawing.doors());
    }

    /**
     * The template's logic and the logic doors drawn on the drawing go live with the paste (and
     * with its undo); a drawn door that clashes, or a condition naming nothing, is reported.
     */
    private static void pasteLogic(ServerPlayer dm, DungeonTraceCaptureMessage capture,
                                   List<GridToStructure.DrawnDoor> drawn) {
        // With neither template logic nor drawn doors, nothing is parsed or stored.
        if (capture.logic == null && drawn.isEmpty()) return;
        DungeonLogic template = null;
        if (capture.logic != null) {
            // A null from parse ends the method, so any drawn doors are left out as well.
            template = LogicTemplates.parse(dm, capture.logic.toString());
            if (template == null) return;
        }
        List<Component> warnings = new ArrayList<>();
        // template is null when only doors were drawn. combine merges it with the drawn doors
        // against the current LogicStore at the paste's position and dimension, and adds any
        // problems to warnings.
        DungeonLogic logic = LogicTemplates.combine(template, LogicTemplates.drawnDoors(drawn), LogicStore.get(),
                DoorGuard.pos(capture.origin), DoorGuard.dim(dm.m_9236_()), warnings);
        // Each warning reaches the DM as its own message, before the logic is pasted.
        warnings.forEach(dm::m_213846_);
        LogicTemplates.pasteLogic(dm, capture.origin, logic);
    }

    /**
     * A generated dungeon's creatures for the party level, from its style's monster theme: each room
     * but the entrance holds one more every five levels, the boss room the theme's last creature.
     */
    private static List<UUID> spawnCreatures(ServerLevel level, DungeonTraceCaptureMessage capture) {
        List<UUID> spawned = new ArrayList<>();
        DungeonStyle style = capture.style != null ? DungeonStyle.byId(capture.style) : null;
        // Creatures need a positive party level, a style that resolves and a non-empty monster
        // theme. Without all three, the empty list still goes to PasteHistory.
        if (capture.level <= 0 || style == null || style.monsterTheme().isEmpty()) return spawned;
        List<String> theme = style.monsterTheme();
        for (int i = 0; i < capture.rooms.size(); i++) {
            DungeonLayoutGenerator.Room room = capture.rooms.get(i);
            if (room.kind() == DungeonLayoutGenerator.RoomKind.ENTRANCE) continue;
            boolean boss = room.kind() == DungeonLayoutGenerator.RoomKind.BOSS;
            // Other rooms cycle through the theme by room index, and skipped entrance indexes
            // still count. With a three-creature theme, room 4 takes theme entry 1.
            String id = boss ? theme.get(theme.size() - 1) : theme.get(i % theme.size());
            // Middle row by integer division: minZ 2 and maxZ 7 give z 4.
            int z = (room.minZ() + room.maxZ()) / 2;
            // A boss room gets one creature; any other room gets 1 + level / 5. Level 12 gives 3
            // per room, and level 4 gives 1.
            for (int n = 0; n < (boss ? 1 : 1 + capture.level / 5); n++) {
                // Along the room's middle row, inside its walls, standing on the floor.
                int x = Math.min(room.maxX() - 1, room.minX() + 1 + n);
                Entity creature = MonsterRegistry.spawnAt(level, capture.origin.m_123341_() + x + 0.5,
                        capture.origin.m_123342_() + 1, capture.origin.m_123343_() + z + 0.5, id);
                // A null from spawnAt is skipped, so history only holds creatures that were
                // actually spawned.
                if (creature != null) spawned.add(creature.m_20148_());
            }
        }
        return spawned;
    }

    /**
     * Conversion uses the drawing's own extras, with carve as sent; the PASTE_CARVE override
     * exists only in handle.
     */
    private static void savePiece(ServerPlayer dm, DungeonTraceCaptureMessage capture) {
        Piece p = capture.piece;
        DungeonPieceRegistry.DungeonPiece piece = new DungeonPieceRegistry.DungeonPiece(p.id(), p.structure(), p.pool(),
                p.weight(), p.tags());
        try {
            DungeonManager.savePiece(dm.m_20194_(), piece, GridToStructure.convert(capture.layers, capture.heights,
                    capture.options, capture.extras).blocks());
        } catch (IOException | RuntimeException e) {
            // I/O and runtime failures are both reported with the piece id and the exception text.
            // String.valueOf turns a null message into the text null.
            dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon.piece_failed", p.id(), String.valueOf(e.getMessage())));
            return;
        }
        dm.m_213846_(Component.m_237110_("chat.dndsheets.dungeon.piece_saved", p.id()));
    }

    @Nullable
    private static String string(FriendlyByteBuf buf) {
        // Reads what the two-argument string writes: a presence flag, then the text only when the
        // flag is true.
        return buf.readBoolean() ? buf.m_130277_() : null;
    }

    /** A nullable value as its text: ids, facings and JSON. */
    private static void string(FriendlyByteBuf buf, @Nullable Object value) {
        buf.writeBoolean(value != null);
        // Directions are written as their m_7912_ text, which facing reads back through m_122402_.
        // Anything else, ResourceLocation included, is written with toString.
        if (value != null) buf.m_130070_(value instanceof Direction d ? d.m_7912_() : value.toString());
    }

    @Nullable
    private static ResourceLocation id(FriendlyByteBuf buf) {
        String text = string(buf);
        // Absent text stays null and is never handed to m_135820_.
        return text != null ? ResourceLocation.m_135820_(text) : null;
    }

    @Nullable
    private static Direction facing(FriendlyByteBuf buf) {
        String text = string(buf);
        return text != null ? Direction.m_122402_(text) : null;
    }
}
