package net.veldavia.dndsheets.client.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.veldavia.dndsheets.ClientConfig;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.compat.OptionalMods;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.ModList;

/**
 * The optional-mods browser. The list shows every optional mod, coloured by whether this client and
 * server have it; selecting one opens a side pane describing it plus a Download button that leads to
 * the browser confirmation for its page.
 */
public class ModsCheckScreen extends ListPickerScreen {
	/**
	 * Inner gap between the side pane's edge and its text and Download button.
	 */
	private static final int PANE_MARGIN = 6;

	private final Set<String> client;
	private final Set<String> server;

	private final Map<String, Button> rows = new HashMap<>();

	/** The mod shown in the side pane. */
	private OptionalMods.Mod selected;

	private Button downloadButton;

	private ModsCheckScreen(Screen parent) {
		super(Component.m_237115_("gui.dndsheets.mods.title"), parent);
		// The server set is derived from the client set, so the client set must be filled first.
		// Both stay fixed for the life of this screen.
		this.client = clientMods();
		this.server = OnboardingClient.knownServerMods(this.client);
	}

	public static void open() {
		Minecraft.m_91087_().m_91152_(new ModsCheckScreen(Minecraft.m_91087_().f_91080_));
	}

	/** The optional mods this client has loaded. */
	public static Set<String> clientMods() {
		// A sorted set gives the same set of ids the same order every time, without duplicates.
		Set<String> ids = new TreeSet<>();
		for (OptionalMods.Mod mod : OptionalMods.ALL) {
			if (ModList.get().isLoaded(mod.id())) {
				ids.add(mod.id());
			}
		}
		return ids;
	}

	// ---- layout: the pane sits beside the list --------------------------------

	@Override
	protected int sidePaneWidth() {
		// Clamped between 120 and 180 so the list keeps its room.
		return Math.max(120, Math.min(180, this.f_96543_ - this.buttonWidth() - 60));
	}

	@Override
	protected int listHeight() {
		// Leave room under the list for the main Done/silence row.
		return super.listHeight() - 24;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();

		// The Done and silence buttons sit in the 24 pixels taken off the list: 4 of gap, then the
		// 20-high row.
		int y = this.listTop() + this.listHeight() + 4;
		// The two buttons split the width with a 4-pixel gap. With a width of 201, the left gets
		// 98 and the right 99.
		int half = (this.buttonWidth() - 4) / 2;
		int left = this.listLeft();
		this.m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.mods.ok"), b -> this.m_7379_(),
				left, y, half, 20));
		this.m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.mods.silence"), b -> {
			// Silencing records the signature of this exact client and server pair.
			ClientConfig.silenceMissingMods(OptionalMods.signature(this.client, this.server));
			this.m_7379_();
		}, left + half + 4, y, this.buttonWidth() - half - 4, 20));

		// The download lives at the bottom of the side pane and only shows once a mod is selected.
		int paneLeft = this.sidePaneLeft() + PANE_MARGIN;
		// The button's top is the list bottom minus its 20-pixel height and the margin, so it ends
		// inside the pane.
		this.downloadButton = this.m_142416_(TomeButton.of(
				Component.m_237115_("gui.dndsheets.mods.download"), b -> this.download(), paneLeft,
				this.listTop() + this.listHeight() - 20 - PANE_MARGIN, this.sidePaneWidth() - PANE_MARGIN * 2, 20));
		// The selection outlives a widget rebuild, so the rebuilt button must take its visibility
		// from it.
		this.downloadButton.f_93624_ = this.selected != null;
	}

	@Override
	protected void buildRows() {
		// Rows are rebuilt with the widgets, so the old buttons are dropped before new ones are
		// keyed by mod id.
		this.rows.clear();

		for (OptionalMods.Mod mod : OptionalMods.ALL) {
			OptionalMods.Status status = OptionalMods.status(mod, this.client, this.server);
			boolean present = status == OptionalMods.Status.PRESENT;
			Component line = Component
					.m_237113_(present ? "✓ " : "✗ ")
					.m_7220_(Component.m_237115_("gui.dndsheets.mods." + mod.id() + ".name"));
			if (!present) {
				line = line.m_6881_().m_7220_(Component.m_237113_(" · ")).m_7220_(statusText(status));
			}
			// Green when this pair has it, red when it doesn't.
			line = line.m_6881_().m_130938_(style -> style.m_178520_(present ? 0x7fd68f : 0xe35a4b));

			this.rows.put(mod.id(), this.addRow(line, b -> {
				this.selected = mod;
				// This reads the field when clicked, by which time the widget build has assigned
				// it.
				this.downloadButton.f_93624_ = true;
			}));
		}
	}

	private static Component statusText(OptionalMods.Status status) {
		return Component.m_237115_(switch (status) {
			case MISSING_CLIENT -> "gui.dndsheets.mods.missing_client";
			case MISSING_SERVER -> "gui.dndsheets.mods.missing_server";
			case MISSING_BOTH -> "gui.dndsheets.mods.missing_both";
			case PRESENT -> "gui.dndsheets.mods.present";
		});
	}

	private void download() {
		// Only the visible Download button calls this, which needs a selection, but a null check
		// costs nothing.
		if (this.selected == null) {
			return;
		}
		// Vanilla's confirmation, then out to the system browser; either way back to this screen.
		String url = this.selected.url();
		Minecraft.m_91087_().m_91152_(new ConfirmLinkScreen(confirmed -> {
			if (confirmed) {
				Util.m_137581_().m_137646_(url);
			}
			// Handing back this same screen keeps its selection and pane.
			Minecraft.m_91087_().m_91152_(this);
		}, url, true));
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(g, mouseX, mouseY, partialTick);

		int left = this.sidePaneLeft();
		int top = this.listTop();
		int width = this.sidePaneWidth();
		int textLeft = left + PANE_MARGIN;
		int textWidth = width - PANE_MARGIN * 2;

		if (this.selected == null) {
			// Nothing picked yet: the pane shows the section's explainer.
			GuiStyle.inset(g, left, top, left + width, top + this.listHeight());
			// This starts the explainer a little above the pane's vertical middle.
			int y = top + this.listHeight() / 2 - 20;
			y = this.wrap(g, Component.m_237115_("gui.dndsheets.mods.intro"), textLeft, y, textWidth, GuiStyle.MUTED);
			this.wrap(g, Component.m_237115_("gui.dndsheets.mods.pick_hint"), textLeft, y + 6, textWidth, GuiStyle.MUTED);
			return;
		}

		String key = "gui.dndsheets.mods." + this.selected.id();
		int y = top + PANE_MARGIN;
		g.m_280614_(this.f_96547_, Component.m_237115_(key + ".name"), textLeft, y, 0xfff2d27a, false);
		// The name gets 12 pixels. Each wrapped line below it takes 10.
		y += 12;

		OptionalMods.Status status = OptionalMods.status(this.selected, this.client, this.server);
		y = this.wrap(g, statusText(status), textLeft, y, textWidth,
				status == OptionalMods.Status.PRESENT ? 0xff7fd68f : 0xffe35a4b);

		Component side = Component.m_237115_(
				this.selected.side() == OptionalMods.Side.CLIENT
						? "gui.dndsheets.mods.side.client" : "gui.dndsheets.mods.side.both");
		y = this.wrap(g, Component.m_237110_("gui.dndsheets.mods.side", side), textLeft, y, textWidth, GuiStyle.MUTED)
				+ PANE_MARGIN;

		g.m_280614_(this.f_96547_, Component.m_237115_("gui.dndsheets.mods.gain_label"), textLeft, y, GuiStyle.GOLD, false);
		y = this.wrap(g, Component.m_237115_(key + ".gain"), textLeft, y + 10, textWidth, GuiStyle.TEXT) + PANE_MARGIN;

		g.m_280614_(this.f_96547_, Component.m_237115_("gui.dndsheets.mods.loss_label"), textLeft, y, GuiStyle.GOLD, false);
		this.wrap(g, Component.m_237115_(key + ".loss"), textLeft, y + 10, textWidth, GuiStyle.TEXT);

		// Mirror the selection on the list row, but only when the row is actually on screen, or the
		// box paints over the buttons once the list has scrolled.
		Button row = this.rows.get(this.selected.id());
		if (row != null && row.f_93624_ && row.m_252907_() >= this.listTop()
				&& row.m_252907_() + row.m_93694_() <= this.listTop() + this.listHeight()) {
			g.m_280637_(row.m_252754_(), row.m_252907_(), row.m_5711_(), row.m_93694_(), GuiStyle.GOLD);
		}
	}

	/** Word-wraps the text to the width, drawing from y and returning where the next line would go. */
	private int wrap(GuiGraphics g, Component text, int x, int y, int width, int color) {
		// Empty text draws nothing and returns y unchanged.
		for (FormattedCharSequence line : this.f_96547_.m_92923_(text, width)) {
			g.m_280649_(this.f_96547_, line, x, y, color, false);
			y += 10;
		}
		return y;
	}
}
