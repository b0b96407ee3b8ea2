/*
 * Lists every stored character sheet from CharacterLibrary and lets the player play, create, copy
 * or delete one. The list's selection drives updateButtons, which decides which actions are
 * allowed from two facts: whether the selected entry is the character currently in play, and
 * whether a Roll for Initiative fight is running. New and copy ask CharacterLibrary for a sheet,
 * then rebuild the list with that sheet's id selected. Delete goes through a ConfirmScreen and
 * then comes back here, which runs init again and rebuilds the list. Both playing and closing hand
 * control back through SpellEditorScreen.returnToSheet.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonObject;

import java.util.List;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.CharacterLibrary;
import net.veldavia.dndsheets.compat.Mods;
import net.veldavia.dndsheets.compat.RfiClientCompat;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The characters library: lists the stored sheets with play, new, copy and delete.
 */
public class CharacterPickerScreen extends Screen {

	private static final int W = 260;

	private CharacterList list;
	private Button playButton;
	private Button deleteButton;
	private Button copyButton;

	public CharacterPickerScreen() {
		super(Component.translatable("gui.dndsheets.characters.title"));
	}

	/** Shows the library; the sheet that opens it has already saved its own fields. */
	public static void open() {
		// The character sheet saves its fields before it navigates here; this screen never
		// saves it itself.
		Minecraft.getInstance().setScreen(new CharacterPickerScreen());
	}

	/**
	 * True only while Mods.ROLL_FOR_INITIATIVE is set and that mod reports a fight; the && keeps
	 * RfiClientCompat.inFight from being called at all when the flag is off.
	 */
	private static boolean inFight() {
		return Mods.ROLL_FOR_INITIATIVE && RfiClientCompat.inFight();
	}

	@Override
	protected void init() {
		// Everything sits in a centred column W=260 wide, so a 400 px wide screen gives left 70;
		// the button row sits 28 px above the bottom.
		int left = (this.width - W) / 2;
		int bottom = this.height - 28;

		// The list runs from y=40 down to 6 px above the button row; the four 62 px buttons at
		// offsets 0, 66, 132 and 198 end exactly at 260.
		list = new CharacterList(this.minecraft, W, bottom - 40 - 6, 40, 22);
		list.setLeftPos(left);
		this.addRenderableWidget(list);

		playButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.characters.play"), button -> play()).bounds(left, bottom, 62, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.characters.new"), button -> {
			JsonObject sheet = CharacterLibrary.create(Component.translatable("gui.dndsheets.characters.new_name").getString());
			// Refreshing with the new sheet's id selects its row, and setSelected already updates
			// the buttons; the explicit call also covers the case where no row matched.
			list.refresh(sheet.get("characterId").getAsString());
			updateButtons();
		}).bounds(left + 66, bottom, 62, 20).build());
		copyButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.characters.copy"), button -> {
			if (list.getSelected() != null) {
				JsonObject copy = CharacterLibrary.duplicate(list.getSelected().sheet);
				list.refresh(copy.get("characterId").getAsString());
				updateButtons();
			}
		}).bounds(left + 132, bottom, 62, 20).build());
		deleteButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.dndsheets.characters.delete"), button -> delete()).bounds(left + 198, bottom, 62, 20).build());

		this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose()).bounds(left, 14, 50, 16).build());

		// Selects the character in play on every init, including the re-init that follows a delete
		// confirmation.
		list.refresh(CharacterLibrary.current());
		updateButtons();
	}

	/**
	 * Play needs a selection that is not already in play and no running fight; delete is refused
	 * for the character in play, with a tooltip saying why; copy needs only a selection.
	 */
	private void updateButtons() {
		CharacterEntry sel = list.getSelected();
		boolean playing = sel != null && sel.id().equals(CharacterLibrary.current());
		playButton.active = sel != null && !playing && !inFight();
		playButton.setTooltip(inFight() ? Tooltip.create(Component.translatable("gui.dndsheets.characters.in_fight")) : null);
		copyButton.active = sel != null;
		deleteButton.active = sel != null && !playing;
		deleteButton.setTooltip(playing ? Tooltip.create(Component.translatable("gui.dndsheets.characters.delete_playing")) : null);
	}

	/**
	 * The checks are repeated here because a double click on a row calls play directly, bypassing
	 * the button's active state.
	 */
	private void play() {
		CharacterEntry sel = list.getSelected();
		if (sel == null || inFight())
			return;
		CharacterLibrary.play(sel.sheet);
		SpellEditorScreen.returnToSheet();
	}

	private void delete() {
		CharacterEntry sel = list.getSelected();
		if (sel == null)
			return;
		// The callback captures sel, so it deletes the row that was selected when the dialog
		// opened; showing this screen again re-runs init, which rebuilds the list without the
		// deleted sheet.
		this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
			if (confirmed)
				CharacterLibrary.delete(sel.id());
			this.minecraft.setScreen(this);
		}, Component.translatable("gui.dndsheets.characters.delete_title", CharacterLibrary.name(sel.sheet)), Component.translatable("gui.dndsheets.characters.delete_text")));
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.renderBackground(g);
		super.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(this.font, this.title, this.width / 2, 18, 0xFFFFFF);
		g.drawCenteredString(this.font,
				Component.translatable(inFight() ? "gui.dndsheets.characters.in_fight" : "gui.dndsheets.characters.hint").withStyle(inFight() ? ChatFormatting.RED : ChatFormatting.GRAY),
				this.width / 2, 28, 0xFFFFFF);
	}

	@Override
	public void onClose() {
		SpellEditorScreen.returnToSheet();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	class CharacterList extends ObjectSelectionList<CharacterEntry> {
		CharacterList(Minecraft mc, int width, int height, int top, int itemHeight) {
			super(mc, width, height, top, top + height, itemHeight);
		}

		/**
		 * Rebuilds rows in the order CharacterLibrary.all() returns them; a null selectId never
		 * equals an id, so no row gets selected for it.
		 */
		void refresh(@Nullable String selectId) {
			this.clearEntries();
			for (JsonObject sheet : CharacterLibrary.all()) {
				CharacterEntry e = new CharacterEntry(sheet);
				this.addEntry(e);
				if (e.id().equals(selectId))
					this.setSelected(e);
			}
		}

		@Override
		public int getRowWidth() {
			return W - 12;
		}

		@Override
		public void setSelected(@Nullable CharacterEntry entry) {
			super.setSelected(entry);
			// updateButtons reads playButton, so this guard skips it until init has built the
			// buttons.
			if (playButton != null)
				updateButtons();
		}
	}

	class CharacterEntry extends ObjectSelectionList.Entry<CharacterEntry> {
		final JsonObject sheet;
		private long lastClick;

		CharacterEntry(JsonObject sheet) {
			this.sheet = sheet;
		}

		String id() {
			return sheet.get("characterId").getAsString();
		}

		@Override
		public void render(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
			// Example: race "Elf", no level, background "Sage" gives "Elf  Sage". For the
			// character in play, the translated marker goes in front, followed by two spaces only
			// if there are details.
			boolean playing = id().equals(CharacterLibrary.current());
			g.drawString(font, CharacterLibrary.name(sheet), left + 4, top + 2, playing ? 0xFFE7A6FF : 0xFFFFFFFF, false);
			String details = String.join("  ", List.of(detailOf("characterRace"), detailOf("level"), detailOf("background")).stream().filter(s -> !s.isBlank()).toList());
			if (playing)
				details = Component.translatable("gui.dndsheets.characters.playing_here").getString() + (details.isEmpty() ? "" : "  " + details);
			g.drawString(font, details, left + 4, top + 11, 0xFF9AA6C8, false);
		}

		private String detailOf(String key) {
			// A missing key yields "" so the blank filter in render drops it.
			return sheet.has(key) ? sheet.get(key).getAsString() : "";
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// lastClick starts at 0 and belongs to this row, so the first click never plays, and
			// clicks on two different rows never count as a double click.
			CharacterPickerScreen.this.list.setSelected(this);
			// A second click within 300 ms plays the character.
			if (System.currentTimeMillis() - lastClick < 300)
				CharacterPickerScreen.this.play();
			lastClick = System.currentTimeMillis();
			return true;
		}

		@Override
		public Component getNarration() {
			return Component.literal(CharacterLibrary.name(sheet));
		}
	}
}
