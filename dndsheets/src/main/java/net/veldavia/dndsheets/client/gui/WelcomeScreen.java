/*
 * Shows a modal welcome dialog with a DM or player role line, a wrapped intro, five key-binding
 * rows and four buttons. Init adds the buttons through the modal base class. Each handler calls
 * dismiss first, which sends a DISMISS_WELCOME onboarding message, and then either closes the
 * screen or hands over to the onboarding path screen. Render draws the panel and all text, then
 * calls the superclass render last.
 */
package net.veldavia.dndsheets.client.gui;

import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.init.DndsheetsModKeyMappings;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The first surface: a role-aware welcome dialog with the main key bindings
 * and buttons to roll a d20, open the onboarding path, open the guide, or close.
 * Every button dismisses the welcome.
 */
public class WelcomeScreen extends ModalDialogScreen {

  /**
   * WIDTH also sets the intro wrap width and the room left for key labels in keyLine, so changing
   * it reflows the text.
   */
  private static final int WIDTH = 320;
  private static final int HEIGHT = 236;
  /**
   * KEY_COLUMN caps the key-name column width; ROW is the vertical step between key lines.
   */
  private static final int KEY_COLUMN = 70;
  private static final int ROW = 13;

  protected WelcomeScreen() {
    super(Component.m_237115_("gui.dndsheets.welcome.title"), WIDTH, HEIGHT);
  }

  public static void open() {
    Minecraft.m_91087_().m_91152_(new WelcomeScreen());
  }

  @Override
  protected void m_7856_() {
    // The primary action: one click rolls a d20.
    ((TomeButton) addModalButton(20, 146, 280, 20,
        Component.m_237115_("gui.dndsheets.welcome.roll_d20"), button -> {
          dismiss();
          m_7379_();
          // Without a local player the command is skipped, but the dismissal has already been sent
          // and the screen is closed.
          if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("roll 1d20");
          }
        })).primary();
    addModalButton(20, 170, 280, 20,
        Component.m_237115_("gui.dndsheets.welcome.open_path"), button -> {
          dismiss();
          // Passes this screen as the parent and does not close it first, unlike the other
          // buttons.
          OnboardingPathScreen.open(this);
        });
    // Guide and Close share a row.
    addModalButton(20, 194, 138, 20,
        Component.m_237115_("gui.dndsheets.welcome.guide"), button -> {
          dismiss();
          m_7379_();
          if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("dnd guide");
          }
        });
    addModalButton(162, 194, 138, 20,
        Component.m_237115_("gui.dndsheets.welcome.close"), button -> {
          dismiss();
          m_7379_();
        });
  }

  private static void dismiss() {
    OnboardingClient.send(OnboardingMessage.Action.DISMISS_WELCOME, "");
  }

  /**
   * Holds the same mappings that render draws, so keyColumn sizes the column for every key shown.
   */
  private static final KeyMapping[] KEYS = {
      DndsheetsModKeyMappings.CHARACTER,
      DndsheetsModKeyMappings.GRIMOIRE,
      DndsheetsModKeyMappings.QUICK_CAST,
      DndsheetsModKeyMappings.DM_PANEL,
      DndsheetsModKeyMappings.HELP
  };

  /**
   * Clamps the widest bound key name to 16..KEY_COLUMN: for example, widest 90 gives 70, widest 10
   * gives 16, and widest 40 gives 40.
   */
  private int keyColumn() {
    int widest = 0;
    for (KeyMapping key : KEYS) {
      widest = Math.max(widest, f_96547_.m_92852_(key.m_90863_()));
    }
    return Math.min(KEY_COLUMN, Math.max(16, widest));
  }

  private void keyLine(GuiGraphics guiGraphics, int row, KeyMapping key, String labelKey) {
    // Rows begin 66 below the dialog top; row 2, for example, lands at top + 92.
    int y = dialogTop() + 66 + row * ROW;
    int column = keyColumn();
    // Degrade, don't overdraw: a longer bound key name or a localized label
    // is fitted to this layout instead of painting over.
    guiGraphics.m_280648_(f_96547_, GuiStyle.fit(f_96547_, key.m_90863_(), column),
        dialogLeft() + 40, y, GuiStyle.GOLD);
    // The label starts 10 past the key column and gets the rest of the width minus margins: with a
    // column of 70 that is 320 - 40 - 70 - 10 - 20 = 180.
    guiGraphics.m_280648_(f_96547_,
        GuiStyle.fit(f_96547_, Component.m_237115_(labelKey),
            WIDTH - 40 - column - 10 - 20),
        dialogLeft() + 40 + column + 10, y, GuiStyle.TEXT);
  }

  @Override
  public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
    renderPanel(guiGraphics);
    guiGraphics.m_280653_(f_96547_, GuiStyle.title(this.f_96539_),
        f_96543_ / 2, dialogTop() + 10, GuiStyle.TEXT);
    GuiStyle.ruleOrnate(guiGraphics, dialogLeft() + 14, dialogLeft() + WIDTH - 14,
        dialogTop() + 24);

    boolean dm = OnboardingClient.isDm();
    guiGraphics.m_280653_(f_96547_,
        Component.m_237115_(dm ? "gui.dndsheets.welcome.role_dm" : "gui.dndsheets.welcome.role_player"),
        f_96543_ / 2, dialogTop() + 30, GuiStyle.GOLD);

    // Intro lines step 10 pixels from top + 42, so two lines fit before the first key row at top +
    // 66.
    int y = dialogTop() + 42;
    for (FormattedCharSequence line : f_96547_.m_92923_(
        Component.m_237115_("gui.dndsheets.welcome.intro"), WIDTH - 40)) {
      guiGraphics.m_280364_(f_96547_, line, f_96543_ / 2, y, 0xFFA9ADB8);
      y += 10;
    }

    keyLine(guiGraphics, 0, DndsheetsModKeyMappings.CHARACTER, "gui.dndsheets.welcome.key_sheet");
    keyLine(guiGraphics, 1, DndsheetsModKeyMappings.GRIMOIRE, "gui.dndsheets.welcome.key_grimoire");
    keyLine(guiGraphics, 2, DndsheetsModKeyMappings.QUICK_CAST, "gui.dndsheets.welcome.key_cast");
    keyLine(guiGraphics, 3, DndsheetsModKeyMappings.DM_PANEL, "gui.dndsheets.welcome.key_menu");
    keyLine(guiGraphics, 4, DndsheetsModKeyMappings.HELP, "gui.dndsheets.welcome.key_help");

    // Called last so the superclass draws after the panel and text.
    super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
  }
}
