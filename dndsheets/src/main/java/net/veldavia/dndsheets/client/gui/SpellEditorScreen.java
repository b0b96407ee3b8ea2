/*
 * Edits one spell of the client-side character sheet in a form, working on a deep copy so the
 * sheet only changes on save. The constructor takes the sheet's spell at the index, or, when there
 * is no such spell, a copy of the template or an empty object. init builds one EditBox per key in
 * the fields map, plus one multi-line box that switches between the description and higher-level
 * texts kept in two strings. Save writes every field into the copy, replaces or appends it in the
 * sheet's spells array, and sorts that array by level. It then sends the whole sheet to the server
 * as UTF-8 JSON and reopens the character sheet.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SrdSpells;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SpellEditorScreen extends Screen {

    private static final ResourceLocation TEXTURE =
        new ResourceLocation("dndsheets:textures/screens/advanced_roll_editor.png");

    /**
     * Panel size in pixels; renderBackground also passes it as the texture's full size, so the
     * image is drawn 1:1.
     */
    private static final int W = 350;
    private static final int H = 224;

    /**
     * Position in the sheet's spells array; a negative or out-of-range value makes save append
     * instead of replace.
     */
    private final int index;
    /**
     * Deep copy that all edits go into; it reaches the sheet only in save.
     */
    private final JsonObject spell;
    @Nullable
    private final Screen parent;

    /**
     * Insertion order matches the layout, and each key is both the JSON property name and the
     * suffix of its translation key.
     */
    private final Map<String, EditBox> fields = new LinkedHashMap<>();
    private MultiLineEditBox textBox;
    /**
     * The text for the mode not shown lives only in its string; the shown one is current only
     * after stashText.
     */
    private boolean showingHigherLevels = false;
    private String description;
    private String higherLevels;
    private Button toggleButton;
    private Button srdButton;
    private int left;
    private int top;

    /** Editor without a parent screen; closing it reopens the character sheet. */
    public SpellEditorScreen(int index, @Nullable JsonObject template) {
        this(index, template, null);
    }

    /** Editor with an explicit parent to return to when closed. */
    public SpellEditorScreen(int index, @Nullable JsonObject template, @Nullable Screen parent) {
        super(Component.translatable("gui.dndsheets.spell_editor.title"));
        this.index = index;
        this.parent = parent;
        JsonObject sheet = SheetLoader.getClientSheet();
        // For example, index 3 on a sheet with two spells falls to the template branch, like a
        // negative index for a new spell.
        if (index < 0 || sheet == null || !sheet.has("spells")
                || index >= sheet.getAsJsonArray("spells").size()) {
            this.spell = template != null ? template.deepCopy() : new JsonObject();
        } else {
            this.spell = sheet.getAsJsonArray("spells").get(index).getAsJsonObject().deepCopy();
        }
        this.description = str(spell, "description");
        this.higherLevels = str(spell, "higherLevels");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * Places a 16-pixel-high box at an offset from the panel corner, loads its value from the
     * spell, and registers it in fields and as a widget; returning the box lets callers chain
     * setTooltip.
     */
    private EditBox field(String key, int x, int y, int width, int maxLength) {
        EditBox box = new EditBox(font, left + x, top + y, width, 16,
            Component.translatable("gui.dndsheets.spell_editor." + key));
        box.setMaxLength(maxLength);
        // Level is read as an int, so a missing level shows as "0" rather than an empty box.
        box.setValue(key.equals("level") ? String.valueOf(spell.has("level") ? spell.get("level").getAsInt() : 0)
            : str(spell, key));
        box.moveCursorToStart();
        fields.put(key, box);
        addRenderableWidget(box);
        return box;
    }

    @Override
    protected void init() {
        this.left = (this.width - W) / 2;
        // Only top is clamped, so the form's top row stays on screen in short windows.
        this.top = Math.max(0, (this.height - H) / 2);
        // init() runs again on every resize, so the map is rebuilt with new boxes, which take
        // over what was typed into the old ones.
        Map<String, String> typed = new LinkedHashMap<>();
        fields.forEach((key, box) -> typed.put(key, box.getValue()));
        // Must run before textBox is replaced, or text typed into the multi-line box since the
        // last toggle would be lost.
        if (textBox != null) stashText();
        fields.clear();

        field("name", 20, 29, 150, 60);
        // A length of 1 allows only one digit; save still clamps the parsed value to 0..9.
        field("level", 176, 29, 22, 1);
        field("school", 204, 29, 126, 30);
        field("castingTime", 20, 58, 150, 120);
        field("range", 176, 58, 154, 60);
        field("components", 20, 87, 150, 200);
        field("duration", 176, 87, 154, 60);
        field("attackRoll", 20, 116, 95, 50).setTooltip(
            Tooltip.create(Component.translatable("gui.dndsheets.spell_editor.roll_hint")));
        field("damageRoll", 121, 116, 95, 50).setTooltip(
            Tooltip.create(Component.translatable("gui.dndsheets.spell_editor.roll_hint")));
        field("damageType", 222, 116, 108, 30);
        // Empty on the first init, so the values loaded from the spell stay; the keys always match
        // because the same ten fields are recreated.
        typed.forEach((key, value) -> fields.get(key).setValue(value));

        textBox = new MultiLineEditBox(font, left + 20, top + 145, 310, 40,
            Component.translatable("gui.dndsheets.spell_editor.description_hint"), Component.empty());
        textBox.setValue(showingHigherLevels ? higherLevels : description);
        addRenderableWidget(textBox);

        // Built with an empty label; updateToggleLabel fills it in once the button exists.
        toggleButton = Button.builder(Component.empty(), b -> toggleText())
            .bounds(left + 20, top + 189, 110, 16).build();
        addRenderableWidget(toggleButton);

        srdButton = Button.builder(Component.translatable("gui.dndsheets.spell_editor.fill_srd"), b -> fillFromSrd())
            .bounds(left + 136, top + 189, 64, 16).build();
        addRenderableWidget(srdButton);

        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
            .bounds(left + 206, top + 189, 60, 16).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.spell_editor.save"), b -> save())
            .bounds(left + 270, top + 189, 60, 16).build());

        updateToggleLabel();
        setInitialFocus(fields.get("name"));
    }

    /**
     * Copies the box into whichever string it currently represents; needed before toggling, before
     * rebuilding, and before save reads both strings.
     */
    private void stashText() {
        if (showingHigherLevels) {
            higherLevels = textBox.getValue();
        } else {
            description = textBox.getValue();
        }
    }

    private void toggleText() {
        stashText();
        showingHigherLevels = !showingHigherLevels;
        textBox.setValue(showingHigherLevels ? higherLevels : description);
        updateToggleLabel();
    }

    private void updateToggleLabel() {
        toggleButton.setMessage(Component.translatable(showingHigherLevels
            ? "gui.dndsheets.spell_editor.show_description"
            : "gui.dndsheets.spell_editor.show_higher"));
    }

    /** Fills the form from the SRD entry matching the current name. */
    private void fillFromSrd() {
        // A name with no SRD match leaves the form untouched.
        JsonObject srd = SrdSpells.find(fields.get("name").getValue());
        if (srd == null) return;
        JsonObject copy = SrdSpells.toSheetSpell(srd);
        for (Map.Entry<String, EditBox> e : fields.entrySet()) {
            if (e.getKey().equals("level")) {
                e.getValue().setValue(String.valueOf(copy.get("level").getAsInt()));
            } else if (!e.getKey().equals("name")) { // keep what the player typed
                e.getValue().setValue(str(copy, e.getKey()));
            }
            // Cursor back to the start so long values show their beginning.
            e.getValue().moveCursorToStart();
        }
        description = str(copy, "description");
        higherLevels = str(copy, "higherLevels");
        // Both texts are replaced, but only the one for the current mode is shown now.
        textBox.setValue(showingHigherLevels ? higherLevels : description);
    }

    @Override
    public void tick() {
        super.tick();
        // srdButton is null before init has run; the button is enabled only while the typed name
        // matches an SRD entry.
        if (srdButton != null && fields.containsKey("name")) {
            srdButton.active = SrdSpells.find(fields.get("name").getValue()) != null;
        }
    }

    private void save() {
        stashText();
        for (Map.Entry<String, EditBox> e : fields.entrySet()) {
            if (e.getKey().equals("level")) {
                int level = 0;
                try {
                    // Trimmed and clamped, so " 7" gives 7; an empty box or "-" fails to parse and
                    // keeps 0.
                    level = Math.max(0, Math.min(9, Integer.parseInt(e.getValue().getValue().trim())));
                } catch (NumberFormatException ignored) {
                }
                spell.addProperty("level", level);
            } else {
                spell.addProperty(e.getKey(), e.getValue().getValue().trim());
            }
        }
        spell.addProperty("description", description.trim());
        spell.addProperty("higherLevels", higherLevels.trim());
        // The name key is always present here because the fields loop has just written it.
        if (spell.get("name").getAsString().isEmpty()) {
            spell.addProperty("name", Component.translatable("gui.dndsheets.spell_editor.unnamed").getString());
        }

        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet != null) {
            SheetLoader.validateSheet(sheet);
            JsonArray spells = sheet.getAsJsonArray("spells");
            // Same range rule as the constructor, but checked against the array as it is now.
            if (index >= 0 && index < spells.size()) {
                spells.set(index, spell);
            } else {
                spells.add(spell);
            }
            // Sorting happens after insertion, so the saved spell may end up at a different
            // position than index.
            SrdSpells.sortByLevel(spells);
            DndsheetsMod.PACKET_HANDLER.sendToServer(
                new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
        }
        // Save always reopens the character sheet, even when the editor was opened with a parent
        // screen.
        returnToSheet();
    }

    public static void returnToSheet() {
        Minecraft.getInstance().setScreen(null);
        // Closes this screen first, then reopens the character sheet (which opens nothing while
        // there is no client sheet).
        PlayerSheetScreen.open();
    }

    @Override
    public void onClose() {
        // A parent screen is restored directly. Without one, the character sheet is reopened.
        if (parent != null) {
            // minecraft is set by the time the screen is shown, since Screen assigns it during
            // initialization.
            this.minecraft.setScreen(parent);
        } else {
            returnToSheet();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the editor is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics) {
        super.renderBackground(guiGraphics);
        // Blending lets the texture's transparent pixels show the darkened background through.
        RenderSystem.enableBlend();
        guiGraphics.blit(TEXTURE, left, top, 0f, 0f, W, H, W, H);
        RenderSystem.disableBlend();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics);
        // Widgets are drawn before the labels below, so the labels stay on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Each entry is a key plus x and y offsets from the panel corner; every y is 9 pixels
        // above its box, e.g. name at 20 over a box at 29.
        String[][] labels = {
            {"name", "20", "20"}, {"level", "176", "20"}, {"school", "204", "20"},
            {"castingTime", "20", "49"}, {"range", "176", "49"},
            {"components", "20", "78"}, {"duration", "176", "78"},
            {"attackRoll", "20", "107"}, {"damageRoll", "121", "107"}, {"damageType", "222", "107"}
        };
        for (String[] l : labels) {
            guiGraphics.drawString(font, Component.translatable("gui.dndsheets.spell_editor." + l[0]),
                left + Integer.parseInt(l[1]), top + Integer.parseInt(l[2]), 0xFFFFFF, false);
        }
        // The heading follows the toggle and sits 9 pixels above the text box at 145.
        guiGraphics.drawString(font,
            Component.translatable(showingHigherLevels
                ? "gui.dndsheets.spell_editor.higher_levels"
                : "gui.dndsheets.spell_editor.description"),
            left + 20, top + 136, 0xFFFFFF, false);
    }
}
