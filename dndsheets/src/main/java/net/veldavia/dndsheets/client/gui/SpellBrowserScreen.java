/*
 * Shows a searchable, filterable list of SrdSpells entries next to a scrolling detail pane, and
 * can add the chosen spell to the client's sheet. The search text and level filter live in static
 * fields, so they survive reopening the screen; the class filter is guessed anew in each
 * constructor from the sheet's characterClass. refresh recomputes the filtered and sorted list and
 * marks spells already on the sheet; clicking a row calls select, which prebuilds the wrapped
 * detail lines that render draws inside a scissor box and mouseScrolled offsets. addSelected
 * appends the converted spell to the client sheet, sends the whole sheet to the server as UTF-8
 * JSON, then refreshes so the new spell shows as known.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SrdSpells;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Searchable SRD spell list with a detail pane. Adding a spell writes it into the
 * client sheet and sends the whole sheet to the server.
 */
public class SpellBrowserScreen extends Screen {
	private static final ResourceLocation TEXTURE = new ResourceLocation("dndsheets:textures/screens/advanced_roll_editor.png");
	/**
	 * classFilter indexes this array, and refresh matches these exact strings against
	 * SrdSpells.classesOf, so spelling and case must agree.
	 */
	private static final String[] CLASSES = {"Bard", "Cleric", "Druid", "Paladin", "Ranger", "Sorcerer", "Warlock", "Wizard"};
	private static final int W = 350, H = 224;

	/** Filters kept across openings of the screen. */
	private static int levelFilter = -1; // -1 = all
	private static String search = "";

	/**
	 * Instance field, so each new screen re-derives it from the sheet rather than keeping the last
	 * choice.
	 */
	private int classFilter = -1;

	private int left, top;
	private EditBox searchBox;
	private Button levelButton;
	private Button classButton;
	private Button addButton;
	private SpellList list;
	private JsonObject selected;
	private List<FormattedCharSequence> detailLines = new ArrayList<>();
	private double detailScroll = 0;
	private int addedFeedbackTicks = 0;

	public SpellBrowserScreen() {
		super(Component.translatable("gui.dndsheets.spell_browser.title"));
		JsonObject sheet = SheetLoader.getClientSheet();
		// Substring match taking the first hit in CLASSES order: "Wizard 5" becomes index 7, while
		// "Cleric/Wizard" becomes Cleric (1); no sheet, no class or no match leaves -1, which
		// means all classes.
		String cls = sheet != null && sheet.has("characterClass") ? sheet.get("characterClass").getAsString().toLowerCase(Locale.ROOT) : "";
		for (int i = 0; i < CLASSES.length; i++) {
			if (cls.contains(CLASSES[i].toLowerCase(Locale.ROOT))) {
				classFilter = i;
				break;
			}
		}
	}

	/** Lowercased names already on the sheet, for the "known" marker. */
	private Set<String> knownSpells() {
		// Returns an empty set when there is no sheet or no spells array; entries without a name
		// are skipped, and lowercasing makes the known check case-insensitive.
		Set<String> known = new HashSet<>();
		JsonObject sheet = SheetLoader.getClientSheet();
		if (sheet == null || !sheet.has("spells"))
			return known;
		for (JsonElement e : sheet.getAsJsonArray("spells")) {
			if (e.getAsJsonObject().has("name"))
				known.add(e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT));
		}
		return known;
	}

	@Override
	protected void init() {
		left = (this.width - W) / 2;
		// top is clamped at 0 so the panel's top edge stays on very short screens; left is not
		// clamped.
		top = Math.max(0, (this.height - H) / 2);

		searchBox = new EditBox(this.font, left + 20, top + 20, 140, 16, Component.translatable("gui.dndsheets.spell_browser.search"));
		searchBox.setHint(Component.translatable("gui.dndsheets.spell_browser.search"));
		// The stored text is set before the responder is attached, so it does not trigger refresh
		// while levelButton and the list do not exist yet.
		searchBox.setValue(search);
		searchBox.setResponder(text -> {
			search = text;
			refresh();
		});
		this.addRenderableWidget(searchBox);

		levelButton = Button.builder(Component.empty(), b -> {
			levelFilter = levelFilter >= 9 ? -1 : levelFilter + 1;
			refresh();
		}).bounds(left + 20, top + 40, 68, 16).build();
		this.addRenderableWidget(levelButton);

		classButton = Button.builder(Component.empty(), b -> {
			// Cycles -1 (all classes) through 0 … 7 and back to -1.
			classFilter = classFilter >= CLASSES.length - 1 ? -1 : classFilter + 1;
			refresh();
		}).bounds(left + 92, top + 40, 68, 16).build();
		this.addRenderableWidget(classButton);

		// The list spans top+60 to top+186 with 12 px rows, ending just above the bottom buttons
		// at top+189.
		list = new SpellList(this.minecraft, 140, 126, top + 60, 12);
		list.setLeftPos(left + 20);
		this.addRenderableWidget(list);

		this.addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.spell_browser.custom"), b -> this.minecraft.setScreen(new SpellEditorScreen(-1, null, this)))
				.bounds(left + 20, top + 189, 80, 16).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.onClose()).bounds(left + 170, top + 189, 70, 16).build());
		addButton = Button.builder(Component.translatable("gui.dndsheets.spell_browser.add"), b -> addSelected()).bounds(left + 246, top + 189, 84, 16).build();
		this.addRenderableWidget(addButton);

		refresh();
	}

	/**
	 * Relabels both filter buttons, with "C" standing for level 0. Every SRD spell must pass the
	 * level, class and name-substring tests; an empty or all-space search matches everything.
	 */
	private void refresh() {
		levelButton.setMessage(Component.translatable("gui.dndsheets.spell_browser.level", levelFilter < 0 ? Component.translatable("gui.dndsheets.spell_browser.all") : Component.literal(levelFilter == 0 ? "C" : String.valueOf(levelFilter))));
		classButton.setMessage(classFilter < 0 ? Component.translatable("gui.dndsheets.spell_browser.all_classes") : Component.literal(CLASSES[classFilter]));
		String q = search.trim().toLowerCase(Locale.ROOT);
		Set<String> known = knownSpells();
		List<JsonObject> matches = new ArrayList<>();
		for (JsonObject s : SrdSpells.all()) {
			if (levelFilter >= 0 && s.get("level").getAsInt() != levelFilter)
				continue;
			if (classFilter >= 0 && !SrdSpells.classesOf(s).contains(CLASSES[classFilter]))
				continue;
			if (!q.isEmpty() && !s.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q))
				continue;
			matches.add(s);
		}
		// Sorted by level, then by name using String.compareTo, which is case-sensitive; for
		// example a level 0 spell always comes before any level 1 spell.
		matches.sort((a, b) -> a.get("level").getAsInt() != b.get("level").getAsInt() ? Integer.compare(a.get("level").getAsInt(), b.get("level").getAsInt())
				: a.get("name").getAsString().compareTo(b.get("name").getAsString()));
		list.setSpells(matches, known);
		// If the current selection was filtered out, the detail pane is cleared; contains relies
		// on JsonObject.equals, so the same spell object still matches after a refresh.
		if (selected != null && !matches.contains(selected))
			select(null);
		addButton.active = selected != null;
	}

	/**
	 * Passing null clears the pane and disables Add. Otherwise the lines are rebuilt once here,
	 * wrapped to 160 px, so render only draws them and scrolling starts again at the top.
	 */
	void select(JsonObject spell) {
		selected = spell;
		detailScroll = 0;
		detailLines = new ArrayList<>();
		addButton.active = spell != null;
		if (spell == null)
			return;
		final int width = 160;
		int level = spell.get("level").getAsInt();
		// Level 0 gives for example "Evocation cantrip", level 3 gives "Level 3 evocation"; a
		// ritual key of any value appends " (ritual)".
		String kind = level == 0 ? spell.get("school").getAsString() + " cantrip" : "Level " + level + " " + spell.get("school").getAsString().toLowerCase(Locale.ROOT);
		addLines(Component.literal(spell.get("name").getAsString()).withStyle(s -> s.withBold(true).withColor(0xE7A6FF)), width);
		addLines(Component.literal(kind + (spell.has("ritual") ? " (ritual)" : "")).withStyle(s -> s.withItalic(true).withColor(0xAABBDD)), width);
		String[][] fields = {{"Casting Time", "castingTime"}, {"Range", "range"}, {"Components", "components"}, {"Duration", "duration"}};
		for (String[] f : fields) {
			addLines(Component.literal(f[0] + ": ").withStyle(s -> s.withColor(0xAABBDD)).append(Component.literal(spell.get(f[1]).getAsString()).withStyle(s -> s.withColor(0xFFFFFF))), width);
		}
		if (spell.has("damageRoll") || spell.has("attackRoll")) {
			// With both keys present this reads "attack X, Y fire"; with damage only it reads "Y
			// fire". damageType is read whenever damageRoll is present.
			String rolls = (spell.has("attackRoll") ? "attack " + spell.get("attackRoll").getAsString() : "") + (spell.has("attackRoll") && spell.has("damageRoll") ? ", " : "")
					+ (spell.has("damageRoll") ? spell.get("damageRoll").getAsString() + " " + spell.get("damageType").getAsString().toLowerCase(Locale.ROOT) : "");
			addLines(Component.literal("Rolls: ").withStyle(s -> s.withColor(0xAABBDD)).append(Component.literal(rolls).withStyle(s -> s.withColor(0xFFD37A))), width);
		}
		addLines(Component.literal("Classes: ").withStyle(s -> s.withColor(0xAABBDD)).append(Component.literal(String.join(", ", SrdSpells.classesOf(spell)))), width);
		detailLines.add(FormattedCharSequence.EMPTY);
		// Each newline-separated paragraph is wrapped on its own, so paragraph breaks survive the
		// wrapping.
		for (String para : spell.get("description").getAsString().split("\n"))
			addLines(Component.literal(para), width);
		if (spell.has("higherLevels")) {
			detailLines.add(FormattedCharSequence.EMPTY);
			addLines(Component.literal("At Higher Levels: ").withStyle(s -> s.withItalic(true).withColor(0xAABBDD)).append(Component.literal(spell.get("higherLevels").getAsString())), width);
		}
	}

	private void addLines(FormattedText text, int width) {
		// font.split breaks styled text into as many lines as the pixel width needs, keeping their
		// styles.
		detailLines.addAll(this.font.split(text, width));
	}

	private void addSelected() {
		if (selected == null)
			return;
		JsonObject sheet = SheetLoader.getClientSheet();
		if (sheet == null)
			return;
		SheetLoader.validateSheet(sheet);
		JsonArray spells = sheet.getAsJsonArray("spells");
		// The spell is appended without checking the known set, so adding it twice puts two copies
		// on the sheet.
		spells.add(SrdSpells.toSheetSpell(selected));
		SrdSpells.sortByLevel(spells);
		// The whole sheet goes to the server, not just the new spell.
		DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
		// Refresh recomputes known spells, so the added spell turns green with a tick; the
		// selection stays because the same spell object is still in the matches.
		refresh();
		addButton.setMessage(Component.translatable("gui.dndsheets.spell_browser.added_short"));
		// The "added" label shows for 30 ticks, after which tick restores the normal text.
		addedFeedbackTicks = 30;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		// Only scrolls when the cursor is over the detail pane. Lines are 10 px and the view is
		// 160 px, so 25 lines allow 250-160=90 px of scroll. One wheel notch (delta 1) moves 20
		// px, two lines, and scrolling up lowers the offset.
		if (mouseX >= left + 168 && mouseX < left + 332 && mouseY >= top + 20 && mouseY < top + 186) {
			int viewHeight = 160;
			int maxScroll = Math.max(0, detailLines.size() * 10 - viewHeight);
			detailScroll = Mth.clamp(detailScroll - delta * 20, 0, maxScroll);
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, delta);
	}

	@Override
	public void tick() {
		super.tick();
		// The decrement only happens while the counter is positive, so the label is restored
		// exactly once, when it reaches zero.
		if (addedFeedbackTicks > 0 && --addedFeedbackTicks == 0)
			addButton.setMessage(Component.translatable("gui.dndsheets.spell_browser.add"));
	}

	@Override
	public void onClose() {
		SpellEditorScreen.returnToSheet();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void renderBackground(GuiGraphics guiGraphics) {
		super.renderBackground(guiGraphics);
		RenderSystem.enableBlend();
		// Draws the panel texture at its full W×H size at the panel's origin; blending lets its
		// transparent parts show the dimmed screen behind.
		guiGraphics.blit(TEXTURE, left, top, 0, 0, W, H, W, H);
		RenderSystem.disableBlend();
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		this.renderBackground(guiGraphics);
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		// The detail pane, scissored to the box so long text scrolls instead of spilling.
		int x = left + 170, y0 = top + 22;
		// The scissor box runs from left+168 to left+332 and from top+20 to top+184, matching the
		// scroll hit area in mouseScrolled.
		guiGraphics.enableScissor(x - 2, top + 20, left + W - 18, top + 184);
		if (selected == null) {
			// With no selection, the translated guide text is wrapped to 158 px and shown in place
			// of details.
			for (FormattedCharSequence line : this.font.split(Component.translatable("gui.dndsheets.spell_browser.guide"), 158)) {
				guiGraphics.drawString(this.font, line, x, y0, 0xAABBDD, false);
				y0 += 10;
			}
		} else {
			// Lines start above y0 by the scroll offset and the scissor hides whatever falls
			// outside the box.
			int y = y0 - (int) detailScroll;
			for (FormattedCharSequence line : detailLines) {
				guiGraphics.drawString(this.font, line, x, y, 0xFFFFFF, false);
				y += 10;
			}
		}
		guiGraphics.disableScissor();
		// Drawn 2 px below the panel, outside the scissor region.
		guiGraphics.drawString(this.font, Component.translatable("gui.dndsheets.spell_browser.attribution"), left + 4, top + H + 2, 0x777777, false);
	}

	class SpellList extends ObjectSelectionList<SpellList.Entry> {
		SpellList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
			super(minecraft, width, height, y, y + height, itemHeight);
			// The list's default background and top/bottom edges are turned off so the panel
			// texture shows behind the rows.
			this.setRenderBackground(false);
			this.setRenderTopAndBottom(false);
		}

		void setSpells(List<JsonObject> spells, Set<String> known) {
			this.clearEntries();
			for (JsonObject s : spells)
				this.addEntry(new Entry(s, known.contains(s.get("name").getAsString().toLowerCase(Locale.ROOT))));
			// Every new result set starts scrolled to the top.
			this.setScrollAmount(0);
		}

		@Override
		public int getRowWidth() {
			return this.width - 8;
		}

		@Override
		protected int getScrollbarPosition() {
			// The scrollbar sits 6 px in from the list's right edge, outside the row width of
			// width-8.
			return this.x0 + this.width - 6;
		}

		@Override
		protected void renderBackground(GuiGraphics guiGraphics) {
			// Fills the list area with translucent black (alpha 0x66).
			guiGraphics.fill(this.x0, this.y0, this.x0 + this.width, this.y0 + this.height, 0x66000000);
		}

		class Entry extends ObjectSelectionList.Entry<Entry> {
			final JsonObject spell;
			final boolean known;

			Entry(JsonObject spell, boolean known) {
				this.spell = spell;
				this.known = known;
			}

			@Override
			public Component getNarration() {
				return Component.literal(spell.get("name").getAsString());
			}

			@Override
			public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
				int level = spell.get("level").getAsInt();
				// Cantrips show "C" in blue and other spells their level number in pink, in a
				// narrow column before the name.
				g.drawString(font, level == 0 ? "C" : String.valueOf(level), left + 2, top + 1, level == 0 ? 0x9FD8FF : 0xE7A6FF, false);
				// The name is cut to width-26 px so it cannot run into the tick drawn 10 px from
				// the right edge.
				String name = font.plainSubstrByWidth(spell.get("name").getAsString(), width - 26);
				g.drawString(font, name, left + 12, top + 1, known ? 0x88FF88 : 0xFFFFFF, false);
				if (known)
					g.drawString(font, "\u2714", left + width - 10, top + 1, 0x88FF88, false);
			}

			@Override
			public boolean mouseClicked(double mouseX, double mouseY, int button) {
				// Updates both the list highlight and the detail pane; clicking a row never adds
				// the spell.
				SpellList.this.setSelected(this);
				SpellBrowserScreen.this.select(spell);
				return true;
			}
		}
	}
}
