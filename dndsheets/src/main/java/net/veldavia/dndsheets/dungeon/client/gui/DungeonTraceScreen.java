/*
 * The layered grid editor for dungeon drafts. It loads a blank grid, an import, a generated layout
 * or a template, and keeps three parallel per-layer lists (cells, options and heights) that the
 * mouse handlers change in place. Every change goes through changed(), which drops the cached
 * block list and rebuilds the widgets. The preview, the piece save and the paste all read the
 * drawing through placedBlocks(), extras() and send(). The sibling dialogs set the package-private
 * fields and call back into methods such as applyStyle, saveAs and pasteUnchecked.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator;
import net.veldavia.dndsheets.dungeon.DungeonMapImporter;
import net.veldavia.dndsheets.dungeon.DungeonPrefab;
import net.veldavia.dndsheets.dungeon.DungeonStyle;
import net.veldavia.dndsheets.dungeon.DungeonTemplates;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.veldavia.dndsheets.dungeon.client.gui.logic.DoorEditScreen;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceCaptureMessage;
import net.veldavia.dndsheets.dungeon.network.DungeonTraceChunkMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * The Dungeon Trace editor: a layered grid the DM draws with the mouse (a press and a release
 * fill the rectangle between their cells with the tool; the right button erases), each layer
 * with its wall height. Beside it: the tools, the layer and height steps, the extras, prefabs
 * and styles, the in-world preview, saving as a jigsaw piece, and the paste. A paste goes to the
 * server as a capture, which first checks the place ({@link DungeonPasteCheckScreen}).
 */
public class DungeonTraceScreen extends Screen {

    /** What the generator made the draft from: the style, the size, the party level (0: no creatures) and the rooms. */
    public record Generation(DungeonStyle style, DungeonLayoutGenerator.Size size, int level,
                             List<DungeonLayoutGenerator.TemplateRoom> templates) {}

    /**
     * The tool buttons are laid out in this order, two per row; EMPTY comes last and works as the
     * eraser tool.
     */
    private static final Cell[] TOOLS = {Cell.FLOOR, Cell.WALL, Cell.DOOR, Cell.STAIRS, Cell.START, Cell.OBJECT, Cell.EMPTY};
    /** A new drawing's side, in cells, and a new layer's wall height. */
    private static final int NEW_SIDE = 32, NEW_HEIGHT = 4;
    private static final ResourceLocation DEFAULT_LIGHT = new ResourceLocation("minecraft", "wall_torch");
    /**
     * PANEL is the width of the button column, TOP is the y of the grid's top edge, and MAX_CELL
     * caps a cell's size in pixels.
     */
    private static final int PANEL = 100, TOP = 20, MAX_CELL = 12;

    @Nullable
    private final Screen parent;
    /**
     * Random for each editor instance and sent with every capture, including saves.
     */
    private final String session = UUID.randomUUID().toString();
    /**
     * Empty unless the editor was opened for a piece or saveAs has run; it is sent with every
     * capture.
     */
    private String pieceId;

    /**
     * layers, options and heights share one index per layer and must stay the same length; load
     * and addLayer always append to all three.
     */
    private final List<Cell[][]> layers = new ArrayList<>();
    private final List<CellOptions[][]> options = new ArrayList<>();
    private final List<Integer> heights = new ArrayList<>();
    /**
     * The index of the layer shown and drawn on.
     */
    private int layer;

    @Nullable
    private ResourceLocation wall, floor;
    /**
     * Package-private so the extras dialog can set them directly; signs only controls whether the
     * notes are sent, not whether they are kept.
     */
    boolean ceiling, carve, signs;
    @Nullable
    ResourceLocation lightBlock;
    int lightSpacing;
    /**
     * Kept while signs are off; extras() passes them on only when signs is set.
     */
    List<GridToStructure.Note> notes = new ArrayList<>();

    private String templateName = "";
    private Set<DungeonLayoutGenerator.RoomKind> templateTags = EnumSet.noneOf(DungeonLayoutGenerator.RoomKind.class);
    @Nullable
    private String style;
    /** The opened template's logic, pasted with the blocks. */
    @Nullable
    private JsonObject logic;
    /** Set for a generated draft: its creatures are spawned at paste for the party level. */
    @Nullable
    private Generation generation;
    /**
     * The generator's rooms, sent with every capture; the list stays empty unless the draft was
     * generated.
     */
    private List<DungeonLayoutGenerator.Room> rooms = List.of();

    private Cell tool = Cell.FLOOR;
    @Nullable
    private DungeonPrefab placing;
    /**
     * Quarter turns, from 0 to 3, passed to the prefab when it is stamped.
     */
    private int turns;
    /** The cell the button went down on, and which button. */
    @Nullable
    private int[] pressed;
    /**
     * The button is read on release: 1 erases, and any other button paints with the tool.
     */
    private int pressedButton;
    @Nullable
    private BlockPos anchor;
    @Nullable
    private List<GridToStructure.PlacedBlock> placed;

    /**
     * Set in the widget setup, which runs before any drawing or mouse handling uses them.
     */
    private int gridLeft, cellSize;

    private DungeonTraceScreen(String pieceId, @Nullable Screen parent) {
        super(Component.m_237115_("gui.dndsheets.dungeon_trace.title"));
        this.pieceId = pieceId;
        this.parent = parent;
    }

    /** A new, empty drawing; the piece fields are those it is saved under later. */
    public static void open(String id, String structure, String pool, int weight, String tags, Screen parent) {
        DungeonTraceScreen screen = new DungeonTraceScreen(id, parent);
        // A new Cell[32][32] holds only nulls, and load turns them into EMPTY.
        screen.load(List.<Cell[][]>of(new Cell[NEW_SIDE][NEW_SIDE]), null, new int[]{NEW_HEIGHT});
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** An imported map as one layer of the given wall height, with its notes. */
    public static void openImported(DungeonMapImporter.Result map, int height, Screen parent) {
        DungeonTraceScreen screen = new DungeonTraceScreen("", parent);
        // The importer's options are copied with the grid, so the cell blocks and doors from the
        // map survive.
        screen.load(List.<Cell[][]>of(map.grid()), List.<CellOptions[][]>of(map.options()), new int[]{height});
        screen.notes = new ArrayList<>(map.notes());
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** A generated layout in the request's style. */
    public static void openGenerated(Generation request, long seed, Screen parent) {
        // The same request and seed give the layout that the generator makes for them; the style's
        // wall height becomes the single layer's height.
        DungeonLayoutGenerator.Layout layout = DungeonLayoutGenerator.generate(request.style(), request.size(), seed,
                request.templates());
        DungeonTraceScreen screen = new DungeonTraceScreen("", parent);
        screen.load(List.<Cell[][]>of(layout.result().grid()), List.<CellOptions[][]>of(layout.result().options()),
                new int[]{request.style().wallHeight()});
        screen.notes = new ArrayList<>(layout.result().notes());
        // Runs after load because it paints the palette onto the loaded layers and options;
        // generation is set after it.
        screen.applyStyle(request.style());
        screen.generation = request;
        screen.rooms = layout.rooms();
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** A saved template, to change or paste. */
    public static void openTemplate(DungeonTemplates.Template template, Screen parent) {
        DungeonTraceScreen screen = new DungeonTraceScreen("", parent);
        // The template's extras, materials, style, name, tags and logic are copied field by field,
        // so the editor starts exactly as the template was saved.
        screen.load(template.layers(), template.options(), template.heights());
        GridToStructure.Extras extras = template.extras();
        screen.ceiling = extras.ceiling();
        screen.carve = extras.carve();
        screen.lightBlock = extras.light();
        screen.lightSpacing = extras.lightSpacing();
        screen.notes = new ArrayList<>(extras.notes());
        screen.wall = template.wall();
        screen.floor = template.floor();
        screen.style = template.style();
        screen.templateName = template.name();
        screen.templateTags = template.tags();
        screen.logic = template.logic();
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** Copies the grids in (empty and missing cells become EMPTY), so the editor owns them. */
    private void load(List<Cell[][]> grids, @Nullable List<CellOptions[][]> opts, int[] layerHeights) {
        // Appends to the layer lists and never clears them; addLayer relies on this. A non-null
        // opts must match grids in count and shape.
        for (int l = 0; l < grids.size(); l++) {
            Cell[][] grid = grids.get(l);
            Cell[][] cells = new Cell[grid.length][];
            CellOptions[][] o = new CellOptions[grid.length][];
            for (int z = 0; z < grid.length; z++) {
                cells[z] = new Cell[grid[z].length];
                o[z] = new CellOptions[grid[z].length];
                for (int x = 0; x < grid[z].length; x++) {
                    // Copies each row, so later edits never touch the caller's arrays.
                    cells[z][x] = grid[z][x] != null ? grid[z][x] : Cell.EMPTY;
                    CellOptions given = opts != null ? opts.get(l)[z][x] : null;
                    o[z][x] = given != null ? given : CellOptions.EMPTY;
                }
            }
            layers.add(cells);
            options.add(o);
            heights.add(layerHeights[l]);
        }
    }

    // ---- widgets ------------------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Runs again on every widget rebuild, which changed() and the tool buttons trigger, so the
        // pressed tool button and the grid size follow the fields.
        int y = TOP;
        // Two columns and four rows: tool i sits at column i % 2 and row i / 2, so EMPTY (i = 6)
        // starts the fourth row. That is why the next block starts 4 * 18 pixels lower.
        for (int i = 0; i < TOOLS.length; i++) {
            Cell cell = TOOLS[i];
            Button b = m_142416_(TomeButton.of(Component.m_237115_(toolKey(cell)), button -> {
                        tool = cell;
                        m_232761_();
                    },
                    4 + (i % 2) * (PANEL / 2), y + (i / 2) * 18, PANEL / 2 - 2, 16));
            // The chosen tool shows pressed in.
            b.f_93623_ = tool != cell;
        }
        y += 4 * 18 + 2;
        // The layer index is clamped to the layers that exist; these buttons do not trigger a
        // rebuild.
        m_142416_(TomeButton.of(Component.m_237113_("<"), b -> layer = Math.max(0, layer - 1), 4, y, 16, 16));
        m_142416_(TomeButton.of(Component.m_237113_(">"), b -> layer = Math.min(layers.size() - 1, layer + 1), 58, y, 16, 16));
        m_142416_(TomeButton.of(Component.m_237113_("+"), b -> addLayer(), 76, y, 26, 16));
        y += 18;
        // stepHeight keeps a layer's height between 2 and 10.
        m_142416_(TomeButton.of(Component.m_237113_("-"), b -> stepHeight(-1), 4, y, 16, 16));
        m_142416_(TomeButton.of(Component.m_237113_("+"), b -> stepHeight(1), 58, y, 16, 16));
        y += 20;
        action(y, "extras", b -> Minecraft.m_91087_().m_91152_(new DungeonExtrasScreen(this)));
        action(y += 18, "prefab", b -> DungeonPrefabPickScreen.open(this));
        action(y += 18, "style", b -> DungeonStylePickScreen.open(this));
        action(y += 18, "preview", b -> DungeonTracePreview.start(this));
        action(y += 18, "save_piece", b -> Minecraft.m_91087_().m_91152_(new DungeonTraceSaveScreen(this)));
        action(y += 18, "save_template", b -> Minecraft.m_91087_().m_91152_(new DungeonTemplateSaveScreen(this)));
        // A paste starts as a check; the server answers through pasteCheck when something is in
        // the way.
        action(y += 18, "paste", b -> send(DungeonTraceCaptureMessage.Mode.CHECK, null));
        // The grid takes the rest of the screen, at whole pixels per cell.
        gridLeft = PANEL + 8;
        // The cell size is worked out from layer 0's shape. For a 400 by 240 window and a 32 by 32
        // grid, the sizes are (400-108-4)/32 = 9 and (240-20-14)/32 = 6, so cells are 6 pixels.
        Cell[][] grid = layers.get(0);
        cellSize = Math.max(1, Math.min(MAX_CELL,
                Math.min((f_96543_ - gridLeft - 4) / grid[0].length, (f_96544_ - TOP - 14) / grid.length)));
    }

    private void action(int y, String key, Button.OnPress onPress) {
        m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.dungeon_trace." + key), onPress, 4, y, PANEL, 16));
    }

    private static String toolKey(Cell cell) {
        return "gui.dndsheets.dungeon_trace.tool." + cell.name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * The new layer has layer 0's shape and the current layer's height. It is added on top of the
     * stack, and the editor switches to it.
     */
    private void addLayer() {
        Cell[][] first = layers.get(0);
        load(List.<Cell[][]>of(new Cell[first.length][first[0].length]), null, new int[]{heights.get(layer)});
        layer = layers.size() - 1;
        changed();
    }

    private void stepHeight(int by) {
        // Clamped, so for example 10 + 1 stays 10 and 2 - 1 stays 2.
        heights.set(layer, Math.max(2, Math.min(10, heights.get(layer) + by)));
        changed();
    }

    private void changed() {
        // Dropping the cache makes the preview and the next capture rebuild the blocks from the
        // edited grid.
        placed = null;
        m_232761_();
    }

    // ---- drawing with the mouse ------------------------------------------------------------------

    /** The grid cell {x, z} under a point, or null outside the grid. */
    @Nullable
    private int[] cellAt(double mouseX, double mouseY) {
        Cell[][] grid = layers.get(layer);
        // Uses row 0's width for every row, so this relies on the grid being rectangular.
        int x = (int) Math.floor((mouseX - gridLeft) / cellSize), z = (int) Math.floor((mouseY - TOP) / cellSize);
        return z >= 0 && z < grid.length && x >= 0 && x < grid[0].length ? new int[]{x, z} : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The widgets get the click first, so a button over the grid area is never painted
        // through.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        int[] cell = cellAt(mouseX, mouseY);
        if (cell == null) return false;
        // A prefab waiting to be placed takes the next left click on the grid, is stamped there
        // with the current turns, and then placing ends.
        if (placing != null && button == 0) {
            placing.stamp(layers.get(layer), options.get(layer), cell[0], cell[1], turns);
            placing = null;
            changed();
            return true;
        }
        // Nothing is painted yet; the rectangle is filled when the button is released.
        pressed = cell;
        pressedButton = button;
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a press is held, drags are swallowed, so widgets under the pointer do not react.
        return pressed != null || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (pressed == null) return super.m_6348_(mouseX, mouseY, button);
        Cell[][] grid = layers.get(layer);
        // A release outside the grid ends at its nearest edge.
        int x = Math.max(0, Math.min(grid[0].length - 1, (int) Math.floor((mouseX - gridLeft) / cellSize)));
        int z = Math.max(0, Math.min(grid.length - 1, (int) Math.floor((mouseY - TOP) / cellSize)));
        // A click with the door tool on a drawn door edits the logic door on it.
        if (pressedButton == 0 && tool == Cell.DOOR && grid[z][x] == Cell.DOOR && x == pressed[0] && z == pressed[1]) {
            pressed = null;
            editDoor(layer, x, z);
            return true;
        }
        // Both corners are clamped into the grid, so the fill covers every cell between them
        // inclusively, from either drag direction.
        Cell paint = pressedButton == 1 ? Cell.EMPTY : tool;
        for (int cz = Math.min(z, pressed[1]); cz <= Math.max(z, pressed[1]); cz++) {
            for (int cx = Math.min(x, pressed[0]); cx <= Math.max(x, pressed[0]); cx++) {
                grid[cz][cx] = paint;
                // Painting resets the cell's options, so repainting a cell drops its material,
                // holes, per-height blocks and logic door.
                options.get(layer)[cz][cx] = CellOptions.EMPTY;
            }
        }
        pressed = null;
        changed();
        return true;
    }

    /** The logic door drawn on a door cell, in the door editor as a draft; saving keeps it with the cell. */
    private void editDoor(int l, int x, int z) {
        // Reads an existing door from its JSON, or starts a new one with a blank id and name. The
        // callback captures l, x and z, so the result goes to that cell even if the layer shown
        // has changed.
        CellOptions o = options.get(l)[z][x];
        DungeonLogic.Door draft = o.door() != null
                ? LogicJson.entityFromJson(JsonParser.parseString(o.door()), DungeonLogic.Door.class) : new DungeonLogic.Door();
        if (o.door() == null) draft.id = draft.name = "";
        DoorEditScreen.openDraft(draft, door -> options.get(l)[z][x] = new CellOptions(o.objectBlock(), o.objectFacing(),
                o.doorPool(), o.doorFacing(), o.material(), o.holes(), o.blocks(), LogicJson.entityToJson(door).toString()));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // R turns the prefab being placed a quarter clockwise.
        if (placing != null && keyCode == GLFW.GLFW_KEY_R) {
            // Only while a prefab is waiting to be placed; otherwise R goes to the normal key
            // handling.
            turns = (turns + 1) % 4;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Closing ends the in-world preview and returns to the parent, which may be null.
        DungeonTracePreview.stop();
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // ---- drawing the screen -------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        g.m_280653_(f_96547_, GuiStyle.title(f_96539_), f_96543_ / 2, 6, GuiStyle.TEXT);
        Cell[][] grid = layers.get(layer);
        // Counts the cells of each kind on the layer shown, indexed by Cell ordinal, for the
        // totals line.
        int[] counts = new int[Cell.values().length];
        GuiStyle.inset(g, gridLeft - 1, TOP - 1, gridLeft + grid[0].length * cellSize + 1, TOP + grid.length * cellSize + 1);
        for (int z = 0; z < grid.length; z++) {
            for (int x = 0; x < grid[z].length; x++) {
                counts[grid[z][x].ordinal()]++;
                int colour = colour(grid[z][x]);
                // Empty cells are not filled, so the inset background shows through.
                if (colour != 0) {
                    int px = gridLeft + x * cellSize, pz = TOP + z * cellSize;
                    // The palette colours have no alpha, so full opacity is added here.
                    g.m_280509_(px, pz, px + cellSize, pz + cellSize, 0xFF000000 | colour);
                }
            }
        }
        // Lines up with the layer and height button rows; x = 39 centres the text between the "<"
        // or "-" button at 4 and the next button at 58.
        int y = TOP + 4 * 18 + 2 + 4;
        g.m_280653_(f_96547_, Component.m_237110_("gui.dndsheets.dungeon_trace.layer", layer + 1, layers.size()), 39, y, GuiStyle.TEXT);
        g.m_280653_(f_96547_, Component.m_237110_("gui.dndsheets.dungeon_trace.height", heights.get(layer)), 39, y + 18, GuiStyle.TEXT);
        super.m_88315_(g, mouseX, mouseY, partialTicks);
        // While a prefab waits to be placed, the status names it; otherwise it shows the grid size
        // and the cell size.
        Component status = placing != null
                ? Component.m_237110_("gui.dndsheets.dungeon_trace.placing",
                        Component.m_237115_("gui.dndsheets.dungeon_prefab." + placing.id()))
                : Component.m_237110_("gui.dndsheets.dungeon_trace.size", grid[0].length, grid.length, cellSize);
        g.m_280488_(f_96547_, status.getString(), gridLeft, f_96544_ - 11, GuiStyle.MUTED);
        g.m_280488_(f_96547_, Component.m_237110_("gui.dndsheets.dungeon_trace.counts",
                counts[Cell.FLOOR.ordinal()], counts[Cell.WALL.ordinal()], counts[Cell.DOOR.ordinal()],
                counts[Cell.STAIRS.ordinal()], counts[Cell.START.ordinal()], counts[Cell.OBJECT.ordinal()]).getString(),
                gridLeft + 150, f_96544_ - 11, GuiStyle.MUTED);
    }

    /** The library's cell colours; 0 for an empty cell. */
    private static int colour(Cell cell) {
        return switch (cell) {
            case FLOOR -> 0xA9ADB8;
            case WALL -> 0x767B88;
            case DOOR -> 0x7FC4D9;
            case STAIRS -> 0xF2D27A;
            case START -> 0x7FD68F;
            case OBJECT -> 0xE8B84A;
            case EMPTY -> 0;
        };
    }

    // ---- what the dialogs set and read ---------------------------------------------------------------

    ResourceLocation lightBlockOrDefault() {
        // Only used when lights are on; a null light block means the wall torch.
        return lightBlock != null ? lightBlock : DEFAULT_LIGHT;
    }

    /** Places the prefab at the next cell clicked. */
    void startPlacing(DungeonPrefab prefab) {
        placing = prefab;
        // A new prefab always starts unturned.
        turns = 0;
    }

    /** The style's palette on walls and doors, and its materials, ceiling and lights. */
    void applyStyle(DungeonStyle chosen) {
        // The style changes the grids in place and gets the current carve flag and notes. The
        // cache is dropped here, but the widgets are not rebuilt.
        DungeonStyle.Applied applied = chosen.applyTo(layers, options, carve, notes);
        wall = applied.materials().wall();
        floor = applied.materials().floor();
        ceiling = applied.extras().ceiling();
        lightBlock = applied.extras().light();
        lightSpacing = applied.extras().lightSpacing();
        style = chosen.id();
        placed = null;
    }

    String templateName() {
        return templateName;
    }

    Collection<DungeonLayoutGenerator.RoomKind> templateTags() {
        return templateTags;
    }

    String session() {
        return session;
    }

    DungeonTemplates.Template toTemplate(String name, EnumSet<DungeonLayoutGenerator.RoomKind> tags) {
        // Packs the editor's lists and current extras, with an empty final list.
        return new DungeonTemplates.Template(name, layers, heightArray(), options, extras(), wall, floor, style, tags, List.of());
    }

    /** Stores the drawing as a jigsaw piece on the server, then comes back here. */
    void saveAs(String id, String structure, String pool, int weight, String tags) {
        // pieceId is set before sending, so the capture carries the new id, and later captures do
        // too. The weight is raised to at least 1.
        pieceId = id;
        send(DungeonTraceCaptureMessage.Mode.SAVE,
                new DungeonTraceCaptureMessage.Piece(id, structure, pool, Math.max(1, weight), tags));
        Minecraft.m_91087_().m_91152_(this);
    }

    /** The paste check's answers: paste here anyway, with or without carving out what is in the way. */
    void pasteUnchecked(boolean carveOut) {
        // Both answers send the whole drawing again, to the same origin.
        send(carveOut ? DungeonTraceCaptureMessage.Mode.PASTE_CARVE : DungeonTraceCaptureMessage.Mode.PASTE, null);
    }

    /** The paste check's third answer: move the draft in the world first. */
    void chooseElsewhere() {
        DungeonTracePreview.start(this);
    }

    /** The server found something in the way of a paste: ask the DM what to do, over the open editor. */
    public static void pasteCheck(int players, boolean occupied, boolean tooHigh) {
        // Acts only when the editor is the current screen; otherwise the answer is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof DungeonTraceScreen editor) {
            Minecraft.m_91087_().m_91152_(new DungeonPasteCheckScreen(editor, players, occupied, tooHigh));
        }
    }

    // ---- the draft in the world ------------------------------------------------------------------

    String pieceId() {
        return pieceId;
    }

    void moveAnchor(int dx, int dy, int dz) {
        // The offset is added to the current origin, so the first move fixes the anchor where the
        // draft was following the player.
        anchor = previewOrigin(Minecraft.m_91087_().f_91074_).m_7918_(dx, dy, dz);
    }

    void anchorAt(BlockPos pos) {
        anchor = pos;
    }

    /** Where the draft's corner goes: the anchor, or two blocks ahead of the player with the floor at ground level. */
    BlockPos previewOrigin(Player player) {
        // From the player's block position, two blocks in the direction the player faces, then one
        // down, so the floor layer replaces the ground.
        return anchor != null ? anchor : player.m_20183_().m_5484_(player.m_6350_(), 2).m_7495_();
    }

    @Nullable
    ResourceLocation floorBlockId() {
        return floor;
    }

    @Nullable
    ResourceLocation wallBlockId() {
        return wall;
    }

    /** The blocks the draft becomes, relative to its corner; worked out again after each change. */
    List<GridToStructure.PlacedBlock> placedBlocks() {
        // Converted only when the cache is null, which every edit causes through changed().
        if (placed == null) placed = GridToStructure.convert(layers, heightArray(), options, extras()).blocks();
        return placed;
    }

    private int[] heightArray() {
        return heights.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The extras as built: lights only with a spacing, signs only when switched on. */
    private GridToStructure.Extras extras() {
        // With a spacing of 0 the light block is null; with signs off the notes list is empty, not
        // the kept notes.
        return new GridToStructure.Extras(ceiling, carve, lightSpacing > 0 ? lightBlockOrDefault() : null, lightSpacing,
                signs ? List.copyOf(notes) : List.of());
    }

    /** Sends the drawing to the server, in pieces, to check and paste or to store. */
    private void send(DungeonTraceCaptureMessage.Mode mode, @Nullable DungeonTraceCaptureMessage.Piece piece) {
        // For a generated draft, the generation's style and party level are sent instead of the
        // chosen style and level 0. The origin is worked out at send time, from the anchor or the
        // player's current position.
        DungeonTraceChunkMessage.send(new DungeonTraceCaptureMessage(mode, previewOrigin(Minecraft.m_91087_().f_91074_),
                layers, heightArray(), options, wall, floor, extras(), session, templateName, pieceId, logic, piece,
                generation != null ? generation.style().id() : style, generation != null ? generation.level() : 0,
                rooms));
    }
}
