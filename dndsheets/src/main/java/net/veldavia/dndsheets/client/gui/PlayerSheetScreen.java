package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.veldavia.dndsheets.CombatManager;
import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.PassiveScores;
import net.veldavia.dndsheets.ResourceView;
import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.gui.components.IconButton;
import net.veldavia.dndsheets.client.gui.components.ScrollBar;
import net.veldavia.dndsheets.init.DndsheetsModKeyMappings;
import net.veldavia.dndsheets.network.BrowseActionMessage;
import net.veldavia.dndsheets.network.SheetRollButtonMessage;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import org.lwjgl.glfw.GLFW;

public class PlayerSheetScreen extends ModalDialogScreen {

	/**
	 * The declaration order sets the button order, the arrow-key cycle and the ordinal used to
	 * place the gold bar.
	 */
	private enum Tab {
		OVERVIEW,
		SKILLS,
		COMBAT,
		SPELLS
	}

	/**
	 * The tab is kept for the next opening. It is updated only in m_7379_.
	 */
	private static Tab lastTab = Tab.OVERVIEW;

	private static final String[] ABILITY_KEYS = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
	private static final String[] ABBR_KEYS = {"str", "dex", "con", "int", "wis", "cha"};
	private static final int PAD = 14;
	private static final int TAB_Y = 44;
	private static final int CONTENT_Y = 66;
	private static final int FOOTER = 26;
	private static final int PIP = 5;
	private static final int PANEL_EDGE = 0xFF3A3C44;
	private static final int GOOD = 0xFF7FD68F;
	private static final int BAD = 0xFFE35A4B;
	private final int dialogW;
	private final int dialogH;

	private Tab tab = lastTab;
	private int attackScroll = 0;
	private boolean dirty = false;

	private EditBox nameBox;
	private EditBox speedBox;
	/** Per-tile score editors (overview tab); {@code null} elsewhere. */
	private final EditBox[] scoreBoxes = new EditBox[6];

	private PlayerSheetScreen(int width, int height, Screen parent) {
		super(Component.m_237115_("gui.dndsheets.sheet.title"), width, height, parent);
		this.dialogW = width;
		this.dialogH = height;
	}

	@Override
	protected int helpButtonX() {
		// To the left of the setup button in the title strip.
		return dialogW - PAD - 118 - 4 - 14;
	}

	@Override
	protected int helpButtonY() {
		return 9;
	}

	@Override
	protected String helpEntry() {
		return "dndsheets:character/sheet";
	}

	public static void open() {
		open(null);
	}

	/** Opens with a back-link to the given parent screen. */
	public static void open(Screen parent) {
		Minecraft minecraft = Minecraft.m_91087_();
		// With no client sheet nothing opens.
		if (SheetLoader.getClientSheet() == null) return;
		// The dialog is at most 430 by 290, and otherwise 16px smaller than the values read from
		// the window.
		int w = Math.min(430, minecraft.m_91268_().m_85445_() - 16);
		int h = Math.min(290, minecraft.m_91268_().m_85446_() - 16);
		minecraft.m_91152_(new PlayerSheetScreen(w, h, parent));
	}

	/** Opens the sheet, or closes it when already open, so its keybind toggles. */
	public static void toggle() {
		Minecraft minecraft = Minecraft.m_91087_();
		// When some other screen is open, this does nothing.
		if (minecraft.f_91080_ instanceof PlayerSheetScreen sheet) {
			sheet.m_7379_();
		} else if (minecraft.f_91080_ == null) {
			open();
		}
	}

	/** Rebuilds the sheet if it is open, discarding unsaved field edits. */
	public static void refreshIfOpen() {
		if (Minecraft.m_91087_().f_91080_ instanceof PlayerSheetScreen screen) {
			// With the flag cleared, saveFields sends nothing, so pending edits are dropped rather
			// than pushed.
			screen.dirty = false;
			screen.m_232761_();
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_7379_() {
		// Edits are saved and the tab recorded before the close proceeds.
		saveFields();
		lastTab = tab;
		super.m_7379_();
	}

	/* Data access ----------------------------------------------------- */

	private static JsonObject sheet() {
		return SheetLoader.getClientSheet();
	}

	private static int intOf(JsonObject sheet, String key, int fallback) {
		if (sheet != null && sheet.has(key)) {
			try {
				// Numbers and numeric strings with surrounding spaces parse, so " 14 " gives 14.
				// Anything else, including JSON null or an array, falls back.
				return Integer.parseInt(sheet.get(key).getAsString().trim());
			} catch (RuntimeException ignored) {
				// fall through
			}
		}
		return fallback;
	}

	private static String textOf(JsonObject sheet, String key) {
		if (sheet != null && sheet.has(key)) {
			try {
				return sheet.get(key).getAsString();
			} catch (RuntimeException ignored) {
				// fall through
			}
		}
		// A missing key or a value with no string form reads as empty.
		return "";
	}

	private static int modOf(int score) {
		return SheetMath.modOf(score);
	}

	private static String signed(int value) {
		return SheetMath.signed(value);
	}

	private int level() {
		Player player = Minecraft.m_91087_().f_91074_;
		// With no player the level is taken as 1.
		return player == null ? 1 : SheetLoader.characterLevelOf(sheet(), player);
	}

	private int proficiency() {
		// Integer division truncates toward zero: levels 1–4 give +2, 5–8 give +3, 17–20 give +6.
		// Level 0 still gives +2.
		return 2 + (level() - 1) / 4;
	}

	private int abilityMod(String abilityKey) {
		// A missing score counts as 10.
		return modOf(intOf(sheet(), abilityKey, 10));
	}

	/** Evaluates one of the cached roll expressions against the local sheet. */
	private int bonusOf(String expression) {
		return SheetMath.bonusOf(sheet(), level(), expression);
	}

	private String expressionAt(String array, int index) {
		JsonObject sheet = sheet();
		if (sheet == null || !sheet.has(array)) return null;
		JsonArray values = sheet.getAsJsonArray(array);
		if (index >= values.size()) return null;
		try {
			return values.get(index).getAsString();
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private int contentLeft() {
		return dialogLeft() + PAD;
	}

	private int contentTop() {
		return dialogTop() + CONTENT_Y;
	}

	private int contentW() {
		return dialogW - PAD * 2;
	}

	private int contentH() {
		return dialogH - CONTENT_Y - FOOTER;
	}

	/* Init ------------------------------------------------------------ */

	@Override
	protected void m_7856_() {
		OnboardingClient.mark("sheet_opened");
		JsonObject sheet = sheet();
		if (sheet == null) {
			m_7379_();
			return;
		}
		// The references are cleared first so a tab that builds no speed or score boxes leaves
		// them null. The typing check, saveFields and the underlines all skip null boxes.
		nameBox = null;
		speedBox = null;
		Arrays.fill(scoreBoxes, null);

		// The underline in render recomputes this same width, so both must change together.
		nameBox = new EditBox(f_96547_, dialogLeft() + PAD, dialogTop() + 13, Math.min(190, dialogW / 2 - PAD), 10, Component.m_237115_("gui.dndsheets.character_sheet.name"));
		nameBox.m_94182_(false);
		nameBox.m_94202_(GuiStyle.TEXT);
		nameBox.m_94199_(40);
		nameBox.m_94144_(textOf(sheet, "characterName"));
		nameBox.m_94151_(text -> dirty = true);
		this.m_142416_(nameBox);

		addModalButton(dialogW - PAD - 118, 7, 118, 18, Component.m_237115_("gui.dndsheets.sheet.setup"), b -> {
			saveFields();
			CharacterSetupScreen.open(this);
		});

		// Tabs split the content width evenly.
		Tab[] tabs = Tab.values();
		int gap = 4;
		// At contentW 402, four tabs with 4px gaps are (402 - 12) / 4 = 97px each. The gold bar in
		// render repeats this formula.
		int tabW = (contentW() - gap * (tabs.length - 1)) / tabs.length;
		for (int i = 0; i < tabs.length; i++) {
			Tab target = tabs[i];
			Component label = Component.m_237115_("gui.dndsheets.sheet.tab_" + target.name().toLowerCase(Locale.ROOT));
			if (target == tab) label = label.m_6881_().m_130938_(s -> s.m_178520_(0xE8B84A).m_131136_(true));
			addModalButton(PAD + i * (tabW + gap), 44, tabW, 16, label, b -> {
				saveFields();
				tab = target;
				attackScroll = 0;
				m_232761_();
			});
		}

		switch (tab) {
			case OVERVIEW -> initOverview(sheet);
			case SKILLS -> initSkills(sheet);
			case COMBAT -> initCombat(sheet);
			case SPELLS -> initSpells(sheet);
		}

		int footerY = dialogH - 22;
		int footButton = (contentW() - 8) / 3;
		addModalButton(PAD, footerY, footButton, 18, Component.m_237115_("gui.dndsheets.character_sheet.grimoire"), b -> {
			saveFields();
			GrimoireScreen.open(this);
		});
		addModalButton(PAD + footButton + 4, footerY, footButton, 18, Component.m_237115_("gui.dndsheets.character_sheet.menu"), b -> {
			saveFields();
			PlayerPanelScreen.open(this);
		});
		addModalButton(PAD + (footButton + 4) * 2, footerY, footButton, 18, Component.m_237115_("gui.dndsheets.sheet.close"), b -> m_7379_());
	}

	/* Roll buttons ----------------------------------------------------- */

	/**
	 * A roll button: a click rolls (Shift rolls privately), a Ctrl-click edits the formula.
	 * The tooltip gets both instructions appended to the given subject.
	 */
	private IconButton rollButton(int x, int y, int size, ResourceLocation icon, Component tooltip, int category, int index, int subIndex) {
		IconButton button = new IconButton(dialogLeft() + x, dialogTop() + y, size, icon,
				tooltip.m_6881_()
						.m_7220_(Component.m_237113_("\n").m_7220_(Component.m_237115_("gui.dndsheets.sheet.shift_private").m_130940_(ChatFormatting.GRAY)))
						.m_7220_(Component.m_237113_("\n").m_7220_(Component.m_237115_("gui.dndsheets.sheet.ctrl_edit").m_130940_(ChatFormatting.GRAY))),
				b -> {
					// m_96637_ selects editing the formula over rolling.
					if (m_96637_()) {
						editFormula(category, index, subIndex);
					} else {
						sendRoll(category, index, subIndex);
					}
				});
		m_142416_(button);
		return button;
	}

	/** Asks the server for the roll; Shift makes it private. */
	private void sendRoll(int category, int index, int subIndex) {
		// Pending edits are sent to the server before the roll request.
		saveFields();
		DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetRollButtonMessage(category, index, subIndex, m_96638_()));
	}

	/** Edits one formula's text. Hold Ctrl on any roll button. */
	private void editFormula(int category, int index, int subIndex) {
		saveFields();
		RollFormulaScreen.open(this, category, index, subIndex);
	}

	/* Overview ---------------------------------------------------------------
	 *
	 * The vitals medallions are decorative, so tooltips cannot hang off widgets:
	 * each hint records its screen rect during render and one hover test after
	 * the widget loop draws it. */

	private record Hint(int x, int y, int w, int h, Component text) {
	}

	/**
	 * The hints are refilled by every overview render, so only this frame's rects are
	 * hover-tested.
	 */
	private final List<Hint> hints = new ArrayList<>();
	/**
	 * The rings are filled in initOverview and drawn only on the overview tab, so leftovers from
	 * another tab are never shown.
	 */
	private final List<int[]> saveRings = new ArrayList<>();

	/**
	 * One proficiency dot per skill — click it to set/clear. The toggle is a flat hand-drawn pip
	 * in the same gold used for proficiency elsewhere on the sheet.
	 */
	private static final class PipButton extends Button {
		private final int skill;

		PipButton(int x, int y, int skill, OnPress onPress) {
			super(x, y, 12, 14, Component.m_237119_(), onPress, f_252438_);
			this.skill = skill;
		}

		@Override
		public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
			// Proficiency is read from the client sheet on every frame. A click only sends a
			// message, so the pip changes once the sheet itself is updated.
			pip(g, m_252754_() + 3, m_252907_() + 4, RollIndex.isSkillProficient(sheet(), skill));
			if (m_198029_()) g.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, GuiStyle.GOLD);
		}
	}

	private static final int SKILL_ROW = 18;

	/** The HP card takes ~37% so five equal medallions fit the rest. */
	private int hpCardW() {
		// With contentW 402 the card is 402 * 37 / 100 = 148px wide.
		return contentW() * 37 / 100;
	}

	private int medallionW() {
		// Five gaps are subtracted: one after the HP card and four between medallions. At 402 this
		// gives (402 - 148 - 20) / 5 = 46px each.
		return (contentW() - hpCardW() - 5 * GAP) / 5;
	}

	private int medallionX(int index) {
		return PAD + hpCardW() + GAP + index * (medallionW() + GAP);
	}

	private int tileW() {
		// Six tiles with five gaps between them: (402 - 20) / 6 = 63px.
		return (contentW() - 5 * GAP) / 6;
	}

	private static final int VITALS_H = 44;
	private static final int TILE_H = 84;
	private static final int GAP = 4;

	private void initOverview(JsonObject sheet) {
		saveRings.clear();
		int top = CONTENT_Y;
		// The speed medallion is editable.
		speedBox = new EditBox(f_96547_, dialogLeft() + medallionX(2) + 6, dialogTop() + top + 22, medallionW() - 12, 10, Component.m_237115_("gui.dndsheets.character_sheet.label_speed"));
		speedBox.m_94182_(false);
		speedBox.m_94202_(GuiStyle.TEXT);
		speedBox.m_94199_(24);
		speedBox.m_94144_(textOf(sheet, "speed"));
		speedBox.m_94151_(text -> dirty = true);
		this.m_142416_(speedBox);

		// Initiative is check index 6, after the six ability checks at 0 to 5. The medallion reads
		// the same "checks" slot.
		rollButton(medallionX(1) + medallionW() - 15, top + 19, 12, Icons.stat("d20"),
				Component.m_237110_("gui.dndsheets.character_sheet.roll_of", Component.m_237115_("gui.dndsheets.character_sheet.label_initiative")), 0, 6, 0);

		int tilesTop = top + VITALS_H + 8;
		for (int i = 0; i < 6; i++) {
			int x = PAD + i * (tileW() + GAP);
			int centerX = x + tileW() / 2;

			// The score itself is typeable; the modifier above it is derived,
			// never stored. Small and centred, so the tile reads as one number.
			EditBox box = new EditBox(f_96547_, dialogLeft() + centerX - f_96547_.m_92895_(String.valueOf(intOf(sheet, ABILITY_KEYS[i], 10))) / 2, dialogTop() + tilesTop + 45, 14, 10,
					Component.m_237115_("gui.dndsheets.character_sheet.ability_" + ABBR_KEYS[i]));
			box.m_94182_(false);
			box.m_94202_(0xFFA9ADB8);
			box.m_94199_(2);
			// Zero to two digits are accepted. An empty box is allowed here and ignored on save.
			box.m_94153_(text -> text.matches("\\d{0,2}"));
			// A missing or unparsable score shows as 10. Once any field is dirty, saveFields
			// writes that 10 back as the stored score.
			box.m_94144_(String.valueOf(intOf(sheet, ABILITY_KEYS[i], 10)));
			box.m_94151_(text -> dirty = true);
			scoreBoxes[i] = box;
			this.m_142416_(box);

			// Check and save rolls sit side by side under the score.
			Component abilityName = Component.m_237115_("gui.dndsheets.character_sheet.ability_" + ABBR_KEYS[i]);
			int rollY = tilesTop + TILE_H - 19;
			int rollIndex = i;
			// The check button ends at centerX - 2 and the save button starts at centerX + 2,
			// leaving a 4px gap centred on the tile.
			rollButton(centerX - 18, rollY, 16, Icons.stat("d20"),
					Component.m_237110_("gui.dndsheets.character_sheet.roll_of", abilityName), 0, rollIndex, 0);
			boolean saveProf = RollIndex.isProficient(expressionAt("saves", rollIndex));
			// Proficient saves say so in the tooltip and get a gold ring around the button.
			Component saveTooltip = Component.m_237110_("gui.dndsheets.character_sheet.save_tooltip", abilityName)
					.m_6881_().m_7220_(Component.m_237113_("\n")).m_7220_(Component
							.m_237110_(saveProf ? "gui.dndsheets.sheet.save_prof_yes" : "gui.dndsheets.sheet.save_prof_no", abilityName)
							.m_130940_(saveProf ? ChatFormatting.GOLD : ChatFormatting.GRAY));
			rollButton(centerX + 2, rollY, 16, Icons.stat("ac"), saveTooltip, 1, rollIndex, 0);
			// The ring starts 1px left of and above the 16px save button and is 18px square,
			// leaving a 1px border around it. Coordinates are absolute because render draws them
			// directly.
			if (saveProf) saveRings.add(new int[]{dialogLeft() + centerX + 1, dialogTop() + rollY - 1, 18});
		}
	}

	private void renderOverview(GuiGraphics g, JsonObject sheet) {
		var player = Minecraft.m_91087_().f_91074_;
		int left = contentLeft();
		int top = contentTop();
		hints.clear();

		// --- HP card ---------------------------------------------------
		int hp = player == null ? 0 : (int) Math.ceil(player.m_21223_());
		int maxHp = player == null ? 0 : (int) Math.ceil(player.m_21233_());
		int temp = player == null ? 0 : (int) Math.ceil(player.m_6103_());
		int hpW = hpCardW();
		GuiStyle.inset(g, left, top, left + hpW, top + VITALS_H);
		Icons.draw(g, Icons.stat("hp"), left + 5, top + 5, 14);
		g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.hp"), left + 23, top + 8, GuiStyle.MUTED, false);

		String hpText = hp + " / " + maxHp;
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(left + 6, top + 20, 0);
		g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
		g.m_280056_(f_96547_, hpText, 0, 0, GuiStyle.TEXT, false);
		g.m_280168_().m_85849_();
		if (temp > 0) {
			// The temp value starts 5px past the HP text, whose width is scaled by 1.5 to match
			// the enlarged text.
			g.m_280056_(f_96547_, "+" + temp, left + 6 + (int) (f_96547_.m_92895_(hpText) * 1.5f) + 5, top + 23, 0xFF7FC4D9, false);
		}

		int barX = left + 6;
		int barW = hpW - 12;
		int barY = top + VITALS_H - 9;
		g.m_280509_(barX, barY, barX + barW, barY + 5, 0xFF0E0F12);
		// A max of zero or less gives an empty bar instead of dividing by zero. HP above max fills
		// the bar. The fill is green above half, amber above a quarter, red below.
		double fraction = maxHp <= 0 ? 0 : Math.min(1.0, (double) hp / maxHp);
		int hpFill = (int) ((barW - 2) * fraction);
		g.m_280509_(barX + 1, barY + 1, barX + 1 + hpFill, barY + 4, fraction > 0.5 ? GOOD : fraction > 0.25 ? 0xFFE0B63F : BAD);
		if (temp > 0 && maxHp > 0) {
			// The temp segment is clipped to the bar space left after HP. With a 134px track,
			// 10/20 HP fills 67; temp 15 would need 100, so it is clipped to 67.
			int tempFill = Math.min(barW - 2 - hpFill, (int) ((barW - 2) * ((double) temp / maxHp)));
			g.m_280509_(barX + 1 + hpFill, barY + 1, barX + 1 + hpFill + tempFill, barY + 4, 0xFF7FC4D9);
		}

		// --- Status medallions -------------------------------------------------
		int ac = player == null ? 10 : CombatManager.armorClassOf(player, sheet);
		medallion(g, 0, Icons.stat("ac"), "short_ac", Component.m_237115_("gui.dndsheets.sheet.ac"), Integer.toString(ac));

		// Initiative shows only the bonus.
		medallion(g, 1, Icons.stat("initiative"), "short_init", Component.m_237115_("gui.dndsheets.character_sheet.label_initiative"), signed(bonusOf(expressionAt("checks", 6))));

		// No value is drawn here, because the speed edit box sits in this spot.
		medallion(g, 2, Icons.stat("speed"), "short_speed", Component.m_237115_("gui.dndsheets.character_sheet.label_speed"), null /* editable box overlays */);
		medallion(g, 3, Icons.stat("spell"), "short_prof", Component.m_237115_("gui.dndsheets.character_sheet.label_proficiency_bonus"), signed(proficiency()));
		medallion(g, 4, Icons.byPath("action/search"), "short_passive", Component.m_237115_("gui.dndsheets.sheet.passive"),
				Integer.toString(PassiveScores.passivePerception(sheet)));

		// --- Ability tiles ---------------------------------------------------
		int tilesTop = top + VITALS_H + 8;
		for (int i = 0; i < 6; i++) {
			int x = left + i * (tileW() + GAP);
			int centerX = x + tileW() / 2;
			int color = GuiStyle.ABILITY_COLORS[i];
			GuiStyle.inset(g, x, tilesTop, x + tileW(), tilesTop + TILE_H);
			g.m_280509_(x + 1, tilesTop + 1, x + tileW() - 1, tilesTop + 4, color);
			g.m_280653_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.abbr_" + ABBR_KEYS[i]), centerX, tilesTop + 8, color);

			g.m_280168_().m_85836_();
			g.m_280168_().m_252880_(centerX, tilesTop + 20, 0);
			g.m_280168_().m_85841_(2f, 2f, 1f);
			g.m_280137_(f_96547_, signed(modOf(intOf(sheet, ABILITY_KEYS[i], 10))), 0, 0, GuiStyle.TEXT);
			g.m_280168_().m_85849_();

			// Frame for the score editor, then a divider above the roll buttons.
			GuiStyle.inset(g, centerX - 13, tilesTop + 42, centerX + 13, tilesTop + 56);
			g.m_280509_(x + 6, tilesTop + TILE_H - 23, x + tileW() - 6, tilesTop + TILE_H - 22, PANEL_EDGE);
		}

		// --- Conditions, in the space left above the footer ------------------
		int conditionsY = tilesTop + TILE_H + 10;
		// The conditions row is drawn only if it ends above the footer. Its top is 212px below the
		// dialog top, so it appears once the dialog is at least 254px tall.
		if (conditionsY + 16 <= dialogTop() + dialogH - FOOTER) {
			renderConditionsRow(g, sheet, left, conditionsY);
		}
	}

	private void medallion(GuiGraphics g, int index, ResourceLocation icon, String shortKey, Component fullName, String value) {
		int x = dialogLeft() + medallionX(index);
		int y = contentTop();
		int w = medallionW();
		GuiStyle.inset(g, x, y, x + w, y + VITALS_H);
		Icons.draw(g, icon, x + 4, y + 5, 10);
		Component label = Component.m_237115_("gui.dndsheets.sheet." + shortKey);
		// The label is trimmed to leave room for the icon at its left.
		g.m_280056_(f_96547_, f_96547_.m_92834_(label.getString(), w - 18), x + 16, y + 6, GuiStyle.MUTED, false);
		if (value != null) g.m_280056_(f_96547_, value, x + 6, y + 22, GuiStyle.TEXT, false);
		// The hover area covers only the 16px label strip, not the value below it.
		hints.add(new Hint(x, y, w, 16, fullName));
	}

	/**
	 * One pip, drawn rather than typed: outline always, fill when set. Cap and proficiency dots
	 * share this shape.
	 */
	private static void pip(GuiGraphics g, int x, int y, boolean filled) {
		g.m_280637_(x, y, PIP, PIP, GuiStyle.GOLD);
		if (filled) g.m_280509_(x + 1, y + 1, x + PIP - 1, y + PIP - 1, GuiStyle.GOLD);
	}

	/* Skills ---------------------------------------------------------- */

	private void initSkills(JsonObject sheet) {
		int colW = (contentW() - 6) / 2;
		// The 18 skills fill two columns of nine: indices 0–8 on the left and 9–17 on the right.
		for (int i = 0; i < 18; i++) {
			int col = i < 9 ? 0 : 1;
			int row = i < 9 ? i : i - 9;
			int x = PAD + col * (colW + 6);
			int y = CONTENT_Y + 4 + row * SKILL_ROW;

			int index = i;
			// The toggle changes nothing locally; it only asks the server.
			Button toggle = new PipButton(dialogLeft() + x, dialogTop() + y, index, b -> DndsheetsMod.PACKET_HANDLER.sendToServer(
					new BrowseActionMessage(BrowseActionMessage.Action.SKILL_TOGGLE, String.valueOf(index))));
			toggle.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.dndsheets.sheet.toggle_proficiency")));
			this.m_142416_(toggle);

			rollButton(x + colW - 16, y - 1, 15, Icons.stat("d20"),
					Component.m_237110_("gui.dndsheets.character_sheet.roll_of", Component.m_237115_(RollIndex.skillLangKey(i))), 2, index, 0);
		}
	}

	private void renderSkills(GuiGraphics g, JsonObject sheet) {
		int colW = (contentW() - 6) / 2;
		for (int i = 0; i < 18; i++) {
			int col = i < 9 ? 0 : 1;
			int row = i < 9 ? i : i - 9;
			int x = contentLeft() + col * (colW + 6);
			int y = dialogTop() + CONTENT_Y + 4 + row * SKILL_ROW;

			Component name = Component.m_237115_(RollIndex.skillLangKey(i));
			boolean proficient = RollIndex.isSkillProficient(sheet, i);
			g.m_280614_(f_96547_, name, x + 16, y + 3, proficient ? GuiStyle.TEXT : 0xFFA9ADB8, false);
			// The ability abbreviation tells which modifier the skill adds.
			String abbr = Component.m_237115_("gui.dndsheets.sheet.abbr_" + RollIndex.skillAbility(i)).getString();
			g.m_280056_(f_96547_, abbr, x + colW - 66, y + 3, GuiStyle.MUTED, false);
			g.m_280056_(f_96547_, signed(bonusOf(expressionAt("skills", i))), x + colW - 40, y + 3, proficient ? GuiStyle.GOLD : GuiStyle.TEXT, false);
		}
	}

	/* Combat ---------------------------------------------------------- */

	private void initCombat(JsonObject sheet) {
		// The list starts below the conditions and resources blocks. renderCombat and
		// syncAttackBar add the same two heights, so all three must change together.
		int top = CONTENT_Y + conditionsBlockHeight(sheet) + resourcesBlockHeight(sheet);
		// With no attacks key the list is empty and no row widgets are built.
		JsonArray attacks = sheet.has("attacks") ? sheet.getAsJsonArray("attacks") : new JsonArray();
		int rows = attackRows();
		int rowW = contentW();

		for (int slot = 0; slot < rows; slot++) {
			int index = slot + attackScroll;
			if (index >= attacks.size()) break;
			int y = top + 16 + slot * 18;
			int attackIndex = index;

			// With contentW 402 this gives 402 + 14 - 70 = 346. The delete button then sits at 397
			// and ends at 412, inside the content edge at 416.
			int buttonsX = rowW + PAD - 51 - 17 - 2; // four 15px buttons at 17px steps, ending inside the content edge
			rollButton(buttonsX, y, 15, Icons.stat("damage"),
					Component.m_237110_("gui.dndsheets.character_sheet.roll_tooltip", Component.m_237115_("gui.dndsheets.sheet.damage")), 3, attackIndex, 0);
			rollButton(buttonsX + 17, y, 15, Icons.stat("attack"),
					Component.m_237110_("gui.dndsheets.character_sheet.roll_tooltip", Component.m_237115_("gui.dndsheets.sheet.attack")), 3, attackIndex, 1);
			Button edit = new IconButton(dialogLeft() + buttonsX + 34, dialogTop() + y, 15, Icons.byPath("ui/edit"),
					Component.m_237110_("gui.dndsheets.character_sheet.edit_formula", Component.m_237115_("gui.dndsheets.sheet.attack")),
					b -> editFormula(3, attackIndex, 1));
			m_142416_(edit);
			Button delete = new IconButton(dialogLeft() + buttonsX + 51, dialogTop() + y, 15, Icons.byPath("ui/delete"),
					Component.m_237115_("gui.dndsheets.character_sheet.delete_row"),
					b -> { saveFields(); ConfirmScreen.ask(Component.m_237113_(attackName(attacks, attackIndex)), () -> {
						// The sheet is fetched again here rather than reusing the array captured
						// when the row was built.
						JsonObject current = sheet();
						SheetLoader.validateSheet(current);
						JsonArray array = current.getAsJsonArray("attacks");
						// The index was captured when the button was built. If the list is shorter
						// by confirmation time, nothing is removed, though the sheet is still
						// sent.
						if (attackIndex < array.size()) array.remove(attackIndex);
						sendWholeSheet();
						m_232761_();
					}); });
			m_142416_(delete);
		}

		addModalButton(dialogW - PAD - 118, top - 2, 118, 14, Component.m_237115_("gui.dndsheets.sheet.add_attack"), b -> {
			saveFields();
			JsonObject current = sheet();
			SheetLoader.validateSheet(current);
			current.getAsJsonArray("attacks").add(newAttack());
			sendWholeSheet();
			// Reveal the new row instead of filing it away below the fold.
			attackScroll = Math.max(0, current.getAsJsonArray("attacks").size() - attackRows());
			m_232761_();
		});
	}

	private static String attackName(JsonArray attacks, int index) {
		try {
			return attacks.get(index).getAsJsonObject().get("name").getAsString();
		} catch (RuntimeException ignored) {
			return "?";
		}
	}

	/** A new attack row, seeded with a damage formula and an attack formula
	 * built on {@code $str} (and {@code $prof} for the attack roll). */
	private static JsonObject newAttack() {
		JsonObject attack = new JsonObject();
		attack.addProperty("name", Component.m_237115_("gui.dndsheets.sheet.new_attack").getString());
		JsonArray rolls = new JsonArray();
		rolls.add(rollGroup("Damage Roll", "2d6 + $str"));
		rolls.add(rollGroup("Attack Roll", "1d20 + $str + $prof"));
		attack.add("rolls", rolls);
		return attack;
	}

	/** One roll group: a named expression followed by an empty second entry.
	 * {@code context} names the roll, {@code expression} is its formula. */
	private static JsonArray rollGroup(String context, String expression) {
		JsonArray group = new JsonArray();
		JsonObject first = new JsonObject();
		first.addProperty("context", context);
		first.addProperty("expression", expression);
		JsonObject second = new JsonObject();
		second.addProperty("context", "");
		second.addProperty("expression", "");
		group.add(first);
		group.add(second);
		return group;
	}

	private int conditionsBlockHeight(JsonObject sheet) {
		// The height is fixed regardless of how many conditions the sheet has.
		return 22; // a single inline row: "CONDITIONS  [chip] [chip] +2"
	}

	private int resourcesBlockHeight(JsonObject sheet) {
		int pools = ResourceView.poolsFor(sheet).size();
		// There is a 16px header, then 14px per pool, then 4px below. Two pools take 48px. With no
		// pools the block takes no space and renderCombat draws no header.
		return pools == 0 ? 0 : 16 + pools * 14 + 4;
	}

	/** How many attack rows fit above the footer — the list scrolls once a
	 * character collects more weapons than this. */
	private int attackRows() {
		// Row count is what remains of the content height after the conditions row, the resources
		// block and 20px of header and spacing, divided by 18px rows. At 290px tall with no pools
		// this is (198 - 22 - 20) / 18 = 8. It is never below 1, even when the space is negative.
		int available = contentH() - conditionsBlockHeight(sheet()) - resourcesBlockHeight(sheet()) - 16 - 4;
		return Math.max(1, available / 18);
	}

	/**
	 * Draws the "Conditions" title followed by one chip per active condition, as many as fit
	 * the row; the rest are summed up as "+n".
	 */
	private void renderConditionsRow(GuiGraphics g, JsonObject sheet, int left, int y) {
		Component title = Component.m_237115_("gui.dndsheets.sheet.conditions");
		g.m_280614_(f_96547_, title, left, y + 2, GuiStyle.GOLD, false);
		int x = left + f_96547_.m_92852_(title) + 8;
		int right = left + contentW();

		// Entries may carry a suffix after '@'; only the part before it names
		// the condition, and each name is shown once.
		List<String> labels = new ArrayList<>();
		if (sheet.has("conditions")) {
			for (JsonElement element : sheet.getAsJsonArray("conditions")) {
				String entry = element.getAsString();
				int at = entry.indexOf('@');
				String label = at < 0 ? entry : entry.substring(0, at);
				// Entries that are empty before '@' are dropped. "x@a" and "x@b" yield a single
				// chip.
				if (!label.isEmpty() && !labels.contains(label)) labels.add(label);
			}
		}
		if (labels.isEmpty()) {
			g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.none"), x, y + 2, GuiStyle.MUTED, false);
			return;
		}

		int fill = 0x33E35A4B; // faint wash of the warning red
		int edge = 0x8CE35A4B; // the same red, half opaque, for the outline
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			ResourceLocation glyph = Icons.condition(label);
			String name = OptionLabels.of(label);

			// 15px lead for an icon chip (2px margin, 11px icon, 2px gap), 4px
			// for a text-only one, plus 4px padding after the name.
			int chipW = (glyph != null ? 15 : 4) + f_96547_.m_92895_(name) + 4;

			// This counts the chip that failed to fit and every chip after it. With 3 labels,
			// stopping at the second gives "+2".
			String more = "+" + (labels.size() - i);
			// Room for the "+n" counter is reserved only when more chips follow. The last chip may
			// use the full row, because nothing would remain to count.
			if (x + chipW > right - (i < labels.size() - 1 ? f_96547_.m_92895_(more) + 4 : 0)) {
				g.m_280056_(f_96547_, more, x, y + 2, BAD, false);
				break;
			}
			g.m_280509_(x, y - 1, x + chipW, y + 12, fill);
			g.m_280637_(x, y - 1, chipW, 13, edge);
			int textX = x + 4; // text-only chips: 4px from the left edge
			if (glyph != null) {
				Icons.draw(g, glyph, x + 2, y, 11); // 2px left margin
				textX = x + 15;
			}
			g.m_280056_(f_96547_, name, textX, y + 2, BAD, false);
			x += chipW + 4;
		}
	}

	private void renderCombat(GuiGraphics g, JsonObject sheet) {
		int left = contentLeft();
		int y = contentTop();

		renderConditionsRow(g, sheet, left, y);
		y += conditionsBlockHeight(sheet);

		List<ResourceView.Pool> pools = ResourceView.poolsFor(sheet);
		if (!pools.isEmpty()) {
			g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.resources"), left, y, GuiStyle.GOLD, false);
			int rowY = y + 14;
			for (ResourceView.Pool pool : pools) {
				Icons.draw(g, Icons.byPath(pool.icon()), left, rowY - 2, 12);
				g.m_280614_(f_96547_, Component.m_237115_(pool.nameKey()), left + 16, rowY, 0xFFA9ADB8, false);
				int pipX = left + 16 + 110;
				// A negative max shows an infinity sign, up to 10 shows pips, and more shows "left
				// / max".
				if (pool.max() < 0) {
					g.m_280056_(f_96547_, "\u221E", pipX, rowY, GuiStyle.TEXT, false);
				} else if (pool.max() <= 10) {
					for (int i = 0; i < pool.max(); i++) {
						pip(g, pipX + i * 8, rowY + 1, i < pool.left());
					}
				} else {
					g.m_280056_(f_96547_, pool.left() + " / " + pool.max(), pipX, rowY, GuiStyle.TEXT, false);
				}
				rowY += 14;
			}
			y += resourcesBlockHeight(sheet);
		}

		g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.attacks"), left, y + 2, GuiStyle.GOLD, false);
		JsonArray attacks = sheet.has("attacks") ? sheet.getAsJsonArray("attacks") : new JsonArray();
		if (attacks.isEmpty()) {
			g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.no_attacks"), left, y + 18, GuiStyle.MUTED, false);
		}
		for (int slot = 0; slot < attackRows(); slot++) {
			int index = slot + attackScroll;
			if (index >= attacks.size()) break;
			String name = attackName(attacks, index);
			g.m_280056_(f_96547_, name, left + 2, y + 16 + slot * 18 + 4, GuiStyle.TEXT, false);
		}
	}

	/** The attack list scrolls, so it gets a bar showing that more rows lie below. */
	private final ScrollBar attackBar = new ScrollBar();

	/** Positions the bar over the live list, or hides it off the combat tab. */
	private boolean syncAttackBar() {
		JsonObject sheet = sheet();
		if (tab != Tab.COMBAT || sheet == null) return false;
		int total = sheet.has("attacks") ? sheet.getAsJsonArray("attacks").size() : 0;
		// The bar sits just right of the content column.
		attackBar.layout(dialogLeft() + PAD + contentW() + 2,
				dialogTop() + CONTENT_Y + conditionsBlockHeight(sheet) + resourcesBlockHeight(sheet) + 16, attackRows() * 18);
		attackBar.update(total, attackRows(), attackScroll);
		return true;
	}

	/** Moves the list to wherever the bar last put its thumb. */
	private void scrollAttacksToBar() {
		// The bar position is rounded to a whole row, and the rebuild happens only when that row
		// changes.
		int next = (int) Math.round(attackBar.position());
		if (next != attackScroll) {
			saveFields();
			attackScroll = next;
			m_232761_();
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// A press on the bar is consumed before any widget sees it. Off the combat tab, the bar is
		// never consulted.
		if (syncAttackBar() && attackBar.press(mouseX, mouseY, button)) {
			scrollAttacksToBar();
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (attackBar.drag(mouseY)) scrollAttacksToBar();
		// While the bar is being dragged, the widgets are not offered the motion.
		return attackBar.dragging() || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		attackBar.release();
		return super.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// While any edit box has focus, neither the sheet key nor the arrow keys are taken here,
		// so both reach the focused field as ordinary typing.
		boolean typing = (nameBox != null && nameBox.m_93696_()) || (speedBox != null && speedBox.m_93696_());
		for (EditBox box : scoreBoxes) typing |= box != null && box.m_93696_();
		// The sheet key closes the sheet, and the arrow keys switch tabs,
		// unless a text field is being typed in.
		if (!typing && DndsheetsModKeyMappings.CHARACTER.m_90832_(keyCode, scanCode)) {
			m_7379_();
			return true;
		}
		// The right arrow steps one tab forward and the left arrow one tab back.
		if (!typing && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT)) {
			Tab[] tabs = Tab.values();
			// Edits go into the sheet before the rebuild, because the new boxes are filled from
			// the sheet and would otherwise overwrite unsaved typing.
			saveFields();
			// Adding tabs.length - 1 steps back one tab without a negative remainder. From
			// OVERVIEW (ordinal 0) going left, (0 + 3) % 4 = 3 selects SPELLS; going right from
			// SPELLS, (3 + 1) % 4 wraps to OVERVIEW.
			tab = tabs[(tab.ordinal() + (keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : tabs.length - 1)) % tabs.length];
			attackScroll = 0;
			m_232761_();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		if (tab == Tab.COMBAT && sheet() != null && sheet().has("attacks")) {
			int total = sheet().getAsJsonArray("attacks").size();
			// The scroll stays within 0 and total - rows, one row per wheel notch. With 7 attacks
			// and 4 visible rows it ranges 0 to 3; with fewer attacks than rows it stays 0.
			int next = Math.max(0, Math.min(Math.max(0, total - attackRows()), attackScroll - (int) Math.signum(delta)));
			if (next != attackScroll) {
				saveFields();
				attackScroll = next;
				m_232761_();
				return true;
			}
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	/* Spells ----------------------------------------------------------
	 *
	 * Slots are read from the client sheet; the grimoire is one click away. */

	private void initSpells(JsonObject sheet) {
		addModalButton(PAD, dialogH - FOOTER - 20, contentW(), 16, Component.m_237115_("gui.dndsheets.sheet.open_grimoire"), b -> {
			saveFields();
			GrimoireScreen.open(this);
		});
	}

	private void renderSpells(GuiGraphics g, JsonObject sheet) {
		int left = contentLeft();
		int y = contentTop() + 2;

		g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.slots"), left, y, GuiStyle.GOLD, false);
		int[] max = slotArray(sheet, "total");
		int[] cur = slotArray(sheet, "used");
		boolean any = false;
		int rowY = y + 14;
		// Only levels 1 to 9 are drawn, and only those with a positive max. Index 0 of the arrays
		// is never shown.
		for (int level = 1; level <= 9; level++) {
			if (max[level] <= 0) continue;
			any = true;
			cur[level] = max[level] - cur[level];
			g.m_280614_(f_96547_, Component.m_237110_("gui.dndsheets.grimoire.level", level), left, rowY, 0xFFA9ADB8, false);
			for (int i = 0; i < max[level]; i++) {
				pip(g, left + 60 + i * 8, rowY + 1, i < cur[level]);
			}
			// The count starts 6px past the last pip.
			g.m_280056_(f_96547_, cur[level] + " / " + max[level], left + 60 + max[level] * 8 + 6, rowY, GuiStyle.MUTED, false);
			rowY += 13;
		}
		if (!any) {
			g.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.sheet.no_slots"), left, rowY, GuiStyle.MUTED, false);
		}

		if (sheet.has("concentratingOn")) {
			g.m_280614_(f_96547_, Component.m_237110_("hud.dndsheets.concentrating", ContentNames.of(sheet.get("concentratingOn").getAsString())),
					left, dialogTop() + dialogH - FOOTER - 36, GuiStyle.TEXT, false);
			Icons.draw(g, Icons.stat("concentration"), left + contentW() - 16, dialogTop() + dialogH - FOOTER - 40, 14);
		}
	}

	private static int[] slotArray(JsonObject sheet, String key) {
		int[] values = new int[10];
		// One value of each spellSlots[level - 1] entry, at index level. Missing, non-array or
		// short data leaves zeros. Extra entries past level 9 are ignored, and a non-numeric entry
		// counts as 0.
		if (sheet == null || !sheet.has("spellSlots") || !sheet.get("spellSlots").isJsonArray()) return values;
		JsonArray array = sheet.getAsJsonArray("spellSlots");
		for (int i = 0; i < Math.min(9, array.size()); i++) {
			try {
				values[i + 1] = array.get(i).getAsJsonObject().get(key).getAsInt();
			} catch (RuntimeException ignored) {
				values[i + 1] = 0;
			}
		}
		return values;
	}

	/* Saving ---------------------------------------------------------- */

	private void saveFields() {
		// Nothing is sent unless a box changed since the last save. Every path that leaves the
		// screen or rolls calls this first.
		if (!dirty) return;
		JsonObject sheet = sheet();
		if (sheet == null) return;
		if (nameBox != null) sheet.addProperty("characterName", nameBox.m_94155_());
		if (speedBox != null) sheet.addProperty("speed", speedBox.m_94155_());
		for (int i = 0; i < 6; i++) {
			// A blank score box is skipped, so clearing a field leaves the stored score unchanged
			// instead of writing an empty value.
			if (scoreBoxes[i] == null || scoreBoxes[i].m_94155_().isBlank()) continue;
			// Scores are stored as strings such as "15". intOf parses string values, so reading
			// them back still works.
			sheet.addProperty(ABILITY_KEYS[i], scoreBoxes[i].m_94155_());
		}
		// The whole sheet goes to the server, not only the edited fields.
		sendWholeSheet();
		dirty = false;
	}

	private void sendWholeSheet() {
		JsonObject sheet = sheet();
		if (sheet == null) return;
		DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/* Render ---------------------------------------------------------- */

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		renderPanel(g);
		JsonObject sheet = sheet();
		if (sheet == null) return;

		// Identity line under the name: race, class with level, background.
		String race = textOf(sheet, "characterRace");
		String klass = textOf(sheet, "characterClass");
		String background = textOf(sheet, "background");
		List<String> parts = new ArrayList<>();
		if (!race.isBlank()) parts.add(race);
		// Class and level are shown together, as in "Wizard 5", and the parts are joined with a
		// middle dot.
		if (!klass.isBlank()) parts.add(klass + " " + level());
		if (!background.isBlank()) parts.add(background);
		Component line = parts.isEmpty()
				? Component.m_237115_("gui.dndsheets.sheet.no_class")
				: Component.m_237113_(String.join(" \u00b7 ", parts));
		// The line is cut to the content width.
		g.m_280056_(f_96547_, f_96547_.m_92854_(line, contentW()).getString(), dialogLeft() + PAD, dialogTop() + 28, parts.isEmpty() ? GuiStyle.MUTED : 0xFFA9ADB8, false);

		GuiStyle.rule(g, dialogLeft() + PAD, dialogLeft() + dialogW - PAD, dialogTop() + TAB_Y - 4);

		switch (tab) {
			case OVERVIEW -> renderOverview(g, sheet);
			case SKILLS -> renderSkills(g, sheet);
			case COMBAT -> renderCombat(g, sheet);
			case SPELLS -> renderSpells(g, sheet);
		}

		// The scroll bar shows only on the combat tab.
		if (syncAttackBar()) attackBar.render(g, mouseX, mouseY);

		// The active tab is named by a gold segment, not a framed panel.
		int tabCount = Tab.values().length;
		// This must match the tab button layout in init, or the bar will not line up with its tab.
		int tabW = (contentW() - 4 * (tabCount - 1)) / tabCount;
		int tabX = dialogLeft() + PAD + tab.ordinal() * (tabW + 4);
		g.m_280509_(tabX, dialogTop() + TAB_Y + 16, tabX + tabW, dialogTop() + TAB_Y + 18, GuiStyle.GOLD);

		// The widgets are drawn here. Underlines, save rings and hint tooltips come after so they
		// appear on top.
		super.m_88315_(g, mouseX, mouseY, partialTicks);

		// Engraved underlines: a line, not a box, so the fields read as
		// values written on the vellum rather than as form inputs.
		underline(g, nameBox, Math.min(190, dialogW / 2 - PAD));
		underline(g, speedBox, medallionW() - 12);

		if (tab == Tab.OVERVIEW) {
			for (int[] ring : saveRings) {
				g.m_280637_(ring[0], ring[1], ring[2], ring[2], GuiStyle.GOLD);
			}
			for (Hint hint : hints) {
				if (mouseX >= hint.x() && mouseX < hint.x() + hint.w() && mouseY >= hint.y() && mouseY < hint.y() + hint.h()) {
					g.m_280557_(f_96547_, hint.text(), mouseX, mouseY);
				}
			}
		}
	}

	private static void underline(GuiGraphics g, EditBox box, int width) {
		if (box == null) return;
		// The line is 1px tall, just below the 10px-high box.
		g.m_280509_(box.m_252754_(), box.m_252907_() + 10, box.m_252754_() + width, box.m_252907_() + 11,
				box.m_93696_() || box.m_274382_() ? GuiStyle.GOLD : PANEL_EDGE);
	}
}
