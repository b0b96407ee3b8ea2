package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.Condition;
import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SpellRegistry;
import net.veldavia.dndsheets.SpellSlots;
import net.veldavia.dndsheets.StaffSpells;
import net.veldavia.dndsheets.client.SpellCastAnimator;
import net.veldavia.dndsheets.init.DndsheetsModKeyMappings;
import net.veldavia.dndsheets.network.StaffBindMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * The spell wheel: a radial picker over the sheet's staff spells.
 *
 * - Sectors are fixed positions (angle = index * 360/N), starting at the top
 *   and running clockwise.
 * - Above {@value #MAX_RING} spells it groups by spell level: the ring shows
 *   levels, hovering a level (or Enter) descends into its roster, the dead zone
 *   (or Backspace) returns.
 * - Spells that can't be cast right now stay on the wheel and show their state
 *   instead of disappearing.
 * - Keyboard: arrows move the highlight, Enter (or releasing the wheel key)
 *   confirms, Backspace leaves a level, Esc cancels - mouse and keyboard steer
 *   the same highlight.
 *
 * Confirming sends one StaffBindMessage; choosing the active spell or nothing
 * sends nothing.
 */
public class SpellWheelScreen extends Screen implements NavParent {

  /**
   * Only NO_SLOTS dims a tile. CONCENTRATING only recolors the label, and CASTABLE draws normally.
   */
  public enum State {CASTABLE, NO_SLOTS, CONCENTRATING}

  public record WheelEntry(String id, Component name, int level, String school, State state) {}

  private static final int MAX_RING = 12;
  /**
   * A radius in pixels, compared squared against the mouse offset from the screen center.
   */
  private static final int DEAD_ZONE = 20;
  private static final int TILE = 28;
  private static final int LABEL_WIDTH = 72;

  private final List<WheelEntry> all;
  /**
   * Sorted ascending, so level-ring sector i is always the i-th smallest non-empty level. The
   * hover, Enter and render paths all index a copy of these keys in this order.
   */
  private final TreeMap<Integer, List<WheelEntry>> byLevel = new TreeMap<>();
  private final String activeId;
  /**
   * The staff and sheet the wheel was opened with: a wheel that outlives either
   * must close.
   */
  private final ItemStack openedWith;
  private final JsonObject openedSheet;
  /**
   * When grouped: null = level ring; a value = that level's roster.
   */
  @Nullable
  private Integer level = null;
  /**
   * -1 = nothing highlighted (center); otherwise a sector index in the current ring.
   */
  private int highlighted = -1;

  private SpellWheelScreen(List<WheelEntry> entries, String activeId,
                           ItemStack stack, JsonObject sheet) {
    super(Component.m_237115_("key.dndsheets.spell_wheel"));
    this.all = entries;
    this.activeId = activeId;
    this.openedWith = stack;
    this.openedSheet = sheet;
    for (WheelEntry entry : entries) {
      // A level key only exists once a spell has that level, so the level ring never shows an
      // empty level.
      byLevel.computeIfAbsent(entry.level(), l -> new ArrayList<>()).add(entry);
    }
    // Open already on the active spell so an immediate confirm re-binds nothing.
    if (!grouped()) {
      // No break, so with duplicate ids the last match wins. When grouped, the wheel opens on the
      // level ring with nothing highlighted.
      for (int i = 0; i < entries.size(); i++) {
        if (entries.get(i).id().equals(activeId)) {
          highlighted = i;
        }
      }
    }
  }

  /**
   * Open on the key. Does nothing while another screen is open, without a
   * configurable staff in hand, while the player can't act, or mid-cast.
   */
  public static void tryOpen() {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91080_ != null) {
      return;
    }
    ItemStack stack = mc.f_91074_.m_21205_();
    if (!SpellRegistry.isConfigurableStaff(stack)) {
      return;
    }
    JsonObject sheet = SheetLoader.getClientSheet();
    // A non-negative progress counts as mid-cast, so the wheel can't open while a cast animates.
    if (cannotAct(sheet) || SpellCastAnimator.progress(0.0F) >= 0.0F) {
      return;
    }
    mc.m_91152_(new SpellWheelScreen(entries(sheet), SpellRegistry.quickSpellIdOf(stack),
        stack, sheet));
  }

  /**
   * The wheel's entries from a sheet's staff spells.
   */
  public static List<WheelEntry> entries(@Nullable JsonObject sheet) {
    List<WheelEntry> out = new ArrayList<>();
    for (JsonObject entry : StaffSpells.entries(sheet)) {
      String name = entry.has("name") ? entry.get("name").getAsString()
          : entry.get("id").getAsString();
      String school = entry.has("school") ? entry.get("school").getAsString() : "";
      out.add(new WheelEntry(entry.get("id").getAsString(), ContentNames.of(name),
          StaffSpells.level(entry), school, stateOf(sheet, entry)));
    }
    return out;
  }

  /**
   * A spell's state right now: no slot for a levelled spell (test mode skips
   * the slot check), or a concentration spell while already concentrating.
   */
  public static State stateOf(@Nullable JsonObject sheet, JsonObject entry) {
    if (sheet == null) {
      return State.CASTABLE;
    }
    int spellLevel = StaffSpells.level(entry);
    boolean testMode = sheet.has("testMode") && sheet.get("testMode").getAsBoolean();
    // Cantrips (level 0) never lack a slot. This check runs first, so a concentration spell with
    // no slot shows NO_SLOTS, not CONCENTRATING.
    if (spellLevel > 0 && !testMode && !SpellSlots.hasSlotFor(sheet, spellLevel)) {
      return State.NO_SLOTS;
    }
    boolean needsConcentration = entry.has("concentration")
        && entry.get("concentration").getAsBoolean();
    if (needsConcentration && sheet.has("concentratingOn")) {
      return State.CONCENTRATING;
    }
    return State.CASTABLE;
  }

  /**
   * Whether any of the sheet's conditions prevents actions. Condition entries
   * are "Label" or "Label@note"; only the leading label is looked up.
   */
  static boolean cannotAct(@Nullable JsonObject sheet) {
    if (sheet == null || !sheet.has("conditions")) {
      return false;
    }
    for (JsonElement element : sheet.getAsJsonArray("conditions")) {
      String entry = element.getAsString();
      // Only the first '@' splits, so a note may itself contain '@'.
      int at = entry.indexOf('@');
      Condition condition = Condition.fromLabel(at < 0 ? entry : entry.substring(0, at));
      // An unrecognized label returns null and is skipped rather than blocking.
      if (condition != null && condition.preventsActions()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Screen parentScreen() {
    // No parent: closing returns straight to the game.
    return null;
  }

  @Override
  public boolean m_7043_() {
    return false; // the world keeps running
  }

  @Override // mirror the open-time gate every tick: plain close, no cast
  public void m_86600_() {
    Minecraft mc = Minecraft.m_91087_();
    JsonObject sheet = SheetLoader.getClientSheet();
    if (mc.f_91074_ == null
        || mc.f_91074_.m_21205_() != openedWith
        || sheet != openedSheet
        || cannotAct(sheet)
        || SpellCastAnimator.progress(0.0F) >= 0.0F) {
      m_7379_();
    }
  }

  private boolean grouped() {
    // Exactly 12 spells still show flat; 13 switches to level grouping.
    return all.size() > MAX_RING;
  }

  private int ringSize() {
    // The level ring shows only non-empty levels (the TreeMap's keys).
    if (grouped() && level == null) {
      return byLevel.size();
    }
    return ring().size();
  }

  /**
   * The spells drawn in the ring right now (empty on the level ring).
   */
  private List<WheelEntry> ring() {
    if (!grouped()) {
      return all;
    }
    // On the level ring this is empty, which also makes confirm() there send nothing.
    return level == null ? List.of() : byLevel.getOrDefault(level, List.of());
  }

  private int radius() {
    // Clamped to 48..96. For example, a height of 240 gives 240/2 - 40 = 80, and a height of 150
    // gives 35, which rises to 48.
    return Math.max(48, Math.min(96, f_96544_ / 2 - 40));
  }

  /**
   * Fixed position of sector i of n: angle 0 is straight up, clockwise.
   */
  private double[] sectorCenter(int i, int n) {
    // The angle starts at -pi/2 because screen y grows downward. Increasing the angle therefore
    // runs clockwise from the top.
    double angle = -Math.PI / 2.0 + Math.PI * 2.0 * i / n;
    return new double[]{
        f_96543_ / 2.0 + Math.cos(angle) * radius(),
        f_96544_ / 2.0 + Math.sin(angle) * radius()
    };
  }

  /**
   * The sector under the mouse, by angle; -1 in the dead zone (center) or on an
   * empty ring.
   */
  private int sectorAt(double mouseX, double mouseY) {
    int n = ringSize();
    double dx = mouseX - f_96543_ / 2.0;
    double dy = mouseY - f_96544_ / 2.0;
    if (n == 0 || dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) {
      return -1;
    }
    double angle = Math.atan2(dy, dx) + Math.PI / 2.0; // 0 = up, clockwise
    // Rounding centers each sector on its tile. For example, with n = 8 and the mouse straight
    // left: pi + pi/2 = 3pi/2, 0.75 * 8 = 6. floorMod wraps the n and negative results back into
    // 0..n-1.
    return Math.floorMod(Math.round(angle / (Math.PI * 2) * n), n);
  }

  @Override
  public void m_94757_(double mouseX, double mouseY) {
    int sector = sectorAt(mouseX, mouseY);
    if (sector < 0 && grouped() && level != null) {
      // The dead zone is the way back to the level ring.
      level = null;
    } else if (sector >= 0 && grouped() && level == null) {
      // Hovering a level descends at once. The sector is then recomputed because the roster has a
      // different count than the level ring.
      level = new ArrayList<>(byLevel.keySet()).get(sector);
      sector = sectorAt(mouseX, mouseY); // now indexing the chosen level's roster
    }
    highlighted = sector;
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    int n = ringSize();
    if (n > 0 && (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_DOWN)) {
      // From the center, forward starts at sector 0 and backward at n-1. Both wrap around the
      // ring.
      highlighted = highlighted < 0 ? 0 : (highlighted + 1) % n;
      return true;
    }
    if (n > 0 && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_UP)) {
      highlighted = highlighted < 0 ? n - 1 : Math.floorMod(highlighted - 1, n);
      return true;
    }
    if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
      if (grouped() && level == null && highlighted >= 0) {
        // Descends to the chosen level and starts on that roster's first spell instead of
        // confirming.
        level = new ArrayList<>(byLevel.keySet()).get(highlighted);
        highlighted = 0;
        return true;
      }
      confirm();
      return true;
    }
    // Backspace is only consumed inside a roster. Otherwise it falls through to the default
    // handling.
    if (keyCode == GLFW.GLFW_KEY_BACKSPACE && grouped() && level != null) {
      level = null;
      highlighted = -1;
      return true;
    }
    return super.m_7933_(keyCode, scanCode, modifiers);
  }

  @Override
  public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
    if (DndsheetsModKeyMappings.SPELL_WHEEL.m_90832_(keyCode, scanCode)) {
      confirm(); // open-and-pick: releasing the wheel key commits the highlight
      return true;
    }
    return super.m_7920_(keyCode, scanCode, modifiers);
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    // A left click confirms wherever it lands. A click in the dead zone closes without sending.
    if (button == 0) {
      confirm();
      return true;
    }
    return super.m_6375_(mouseX, mouseY, button);
  }

  private void confirm() {
    List<WheelEntry> ring = ring();
    // highlighted may index levels or be -1. Checking against ring() keeps the level ring and the
    // center from picking a spell.
    if (highlighted >= 0 && highlighted < ring.size()) {
      WheelEntry chosen = ring.get(highlighted);
      if (!chosen.id().equals(activeId)) {
        DndsheetsMod.PACKET_HANDLER.sendToServer(
            new StaffBindMessage(chosen.id(), StaffBindMessage.Action.ADD));
      }
    }
    // Re-binding the active spell (or the center) sends nothing. Close either way.
    m_7379_();
  }

  @Override
  public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY,
                       float partialTick) {
    Font font = f_96547_;
    int cx = f_96543_ / 2;
    int cy = f_96544_ / 2;

    // With no staff spells there is no ring, only a hint panel naming the grimoire key.
    if (all.isEmpty()) {
      Component empty = Component.m_237110_("gui.dndsheets.wheel.empty",
          DndsheetsModKeyMappings.GRIMOIRE.m_90863_());
      // The panel width is capped at 32 px under the screen width, and its height grows with the
      // wrapped line count.
      int w = Math.min(f_96543_ - 32, font.m_92852_(empty) + 16);
      int h = font.m_92923_(empty, w - 16).size() * font.f_92280_ + 12;
      guiGraphics.m_280509_(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, 0xC0141519);
      guiGraphics.m_280554_(font, empty, cx - w / 2 + 8, cy - h / 2 + 6, w - 16, GuiStyle.MUTED);
      return;
    }

    int n = ringSize();
    boolean levelRing = grouped() && level == null;
    List<Integer> levels = new ArrayList<>(byLevel.keySet());

    for (int i = 0; i < n; i++) {
      double[] c = sectorCenter(i, n);
      int x = (int) c[0] - TILE / 2;
      int y = (int) c[1] - TILE / 2;
      boolean hover = i == highlighted;
      if (levelRing) {
        drawTile(guiGraphics, x, y, hover, false, false);
        Component label = levelLabel(levels.get(i));
        guiGraphics.m_280653_(font, label, (int) c[0], (int) c[1] - font.f_92280_ / 2,
            hover ? GuiStyle.GOLD : GuiStyle.TEXT);
        continue;
      }
      // In a roster n equals ring().size(), so i is always in range.
      WheelEntry entry = ring().get(i);
      boolean active = entry.id().equals(activeId);
      boolean dim = entry.state() == State.NO_SLOTS;
      drawTile(guiGraphics, x, y, hover, active, dim);
      // The school icon inside the tile.
      if (!entry.school().isEmpty()) {
        Icons.draw(guiGraphics, Icons.school(entry.school()), x + 5, y + 5, 18);
      }
      // The level stamp in the tile's lower right corner.
      String lvl = entry.level() == 0
          ? Component.m_237115_("gui.dndsheets.wheel.cantrip_short").getString()
          : String.valueOf(entry.level());
      guiGraphics.m_280488_(font, lvl, x + TILE - font.m_92895_(lvl) - 1,
          y + TILE - 8, dim ? GuiStyle.MUTED : GuiStyle.TEXT);
      // The spell name at the sector, truncated with an ellipsis past the label width.
      String name = entry.name().getString();
      String shown = font.m_92895_(name) <= LABEL_WIDTH ? name
          : font.m_92834_(name, LABEL_WIDTH - font.m_92895_("…")) + "…";
      // Precedence: no slot, then hover, then concentrating, then active.
      int color = dim ? GuiStyle.MUTED
          : hover ? GuiStyle.GOLD
          : entry.state() == State.CONCENTRATING ? 0xFFE0B63F
          : active ? 0xFFF2D27A
          : GuiStyle.TEXT;
      // Labels sit just outside the tile: below it in the lower half, above in
      // the upper one.
      int labelY = c[1] >= cy ? y + TILE + 2 : y - font.f_92280_ - 1;
      guiGraphics.m_280137_(font, shown, (int) c[0], labelY, color);
    }

    // The center label: the highlighted sector in words.
    Component title;
    Component detail;
    if (levelRing) {
      title = highlighted >= 0
          ? levelLabel(levels.get(highlighted))
          : Component.m_237115_("key.dndsheets.spell_wheel");
      detail = Component.m_237115_("gui.dndsheets.wheel.hint");
    } else if (highlighted >= 0 && highlighted < ring().size()) {
      WheelEntry entry = ring().get(highlighted);
      title = entry.name();
      // The key is built from the enum name, e.g. "gui.dndsheets.staff.state.no_slots". Renaming a
      // State constant changes its lang key.
      detail = Component.m_237115_("gui.dndsheets.staff.state."
          + entry.state().name().toLowerCase(Locale.ROOT));
    } else {
      title = Component.m_237115_("key.dndsheets.spell_wheel");
      detail = Component.m_237115_("gui.dndsheets.wheel.hint");
    }
    // A snug backing panel keeps the center label legible, and the text
    // truncates to fit inside the ring.
    int w = Math.min(radius() * 2 - TILE - 8,
        Math.max(font.m_92852_(title), font.m_92852_(detail)) + 12);
    guiGraphics.m_280509_(cx - w / 2, cy - 13, cx + w / 2, cy + 13, 0xC0141519);
    guiGraphics.m_280137_(font, font.m_92834_(title.getString(), w - 6),
        cx, cy - font.f_92280_ - 1, 0xFFF2D27A);
    guiGraphics.m_280137_(font, font.m_92834_(detail.getString(), w - 6),
        cx, cy + 2, 0xFFA9ADB8);
  }

  private static Component levelLabel(int level) {
    return level == 0
        ? Component.m_237115_("gui.dndsheets.wheel.cantrip")
        : Component.m_237110_("gui.dndsheets.wheel.level", level);
  }

  /**
   * A sector tile: panel body, border tracking state (hover > dim), and an
   * outer outline when active.
   */
  private static void drawTile(GuiGraphics guiGraphics, int x, int y,
                               boolean hover, boolean active, boolean dim) {
    guiGraphics.m_280509_(x, y, x + TILE, y + TILE, 0xC0141519);
    // Hover overrides dim.
    int border = hover ? GuiStyle.GOLD : dim ? GuiStyle.MUTED : 0xFFA9ADB8;
    guiGraphics.m_280637_(x, y, TILE, TILE, border);
    if (active) {
      guiGraphics.m_280637_(x - 2, y - 2, TILE + 4, TILE + 4, 0xFFF2D27A);
    }
  }
}
