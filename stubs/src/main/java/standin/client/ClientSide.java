// Stand-in host, written for this project: the client's part of the stand-in game; not Minecraft or Forge.
package standin.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's side of the stand-in game, for the host: the player joining, messages arriving
 * from the server, the player's hands on mouse and keyboard, and what the open screen shows.
 *
 * <p>The hands work through the open screen as the game's input does: a click is a press and a
 * release of the left button at a widget's centre, typing sends each character, a key is a
 * press now and a release after the next tick. A key pressed with no screen open counts as a
 * press of the key mappings bound to it (held down for one tick).
 *
 * <p>Order for the host: {@link #reset}, then the mods' {@code RegisterKeyMappingsEvent} (its
 * no-argument form registers into this client) and {@code RegisterGuiOverlaysEvent} on their MOD
 * buses, then {@link #start} when the player joins. Each game tick: {@link #tick}; after it,
 * {@link #takeMessages} and {@link #describe} give what the player sees.
 */
public final class ClientSide {
    private static final Map<String, Integer> KEYS = keyNames();

    /** Whether the last {@link #describe} showed a screen. */
    private static boolean describedOpen;
    /** The mods' HUD overlays, in drawing order. */
    private static List<IGuiOverlay> overlays = List.of();
    private static final ForgeGui HUD = new ForgeGui();

    // ---- Start and stop -----------------------------------------------------------------

    /** A fresh client, for a fresh start of the game: no player, no screen, no key mappings. */
    public static Minecraft reset() {
        describedOpen = false;
        overlays = List.of();
        return Minecraft.reset();
    }

    /** The HUD overlays the mods registered, drawn while no screen is open. */
    public static void setOverlays(Collection<IGuiOverlay> registered) {
        overlays = List.copyOf(registered);
    }

    /**
     * The player (the server player's id and name) joins: the client gets its {@link LocalPlayer},
     * a {@link ClientLevel} holding it and a connection listing it online; key-mapping names in
     * texts read as their bound keys; {@link ClientPlayerNetworkEvent.LoggingIn} is posted.
     */
    public static LocalPlayer start(UUID id, String name, int permissionLevel) {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = new ClientPacketListener();
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, id, name, connection);
        player.permissionLevel = permissionLevel;
        level.m_7967_(player);
        connection.addPlayer(new GameProfile(id, name));
        mc.f_91073_ = level;
        mc.setPlayer(player);
        MutableComponent.setKeybindText(ClientSide::keybindText);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        return player;
    }

    /** Another player came online: the connection lists them. */
    public static void playerJoined(UUID id, String name) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection != null) connection.addPlayer(new GameProfile(id, name));
    }

    private static String keybindText(String name) {
        KeyMapping mapping = findMapping(name);
        return mapping != null ? mapping.m_90863_().getString() : Language.getInstance().getOrDefault(name);
    }

    // ---- Ticks and messages -------------------------------------------------------------

    /** One client tick. */
    public static void tick() {
        Minecraft.m_91087_().tick();
    }

    /**
     * A system message from the server: {@link ClientChatReceivedEvent.System} is posted and,
     * unless a listener cancels it, the message (as the listeners left it) goes to the chat, or
     * to the action bar when {@code overlay}.
     */
    public static void receiveSystemMessage(Component message, boolean overlay) {
        ClientChatReceivedEvent.System event = new ClientChatReceivedEvent.System(message, overlay);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getMessage() == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (overlay) mc.f_91065_.m_93063_(event.getMessage(), false);
        else mc.f_91065_.m_93076_().m_93785_(event.getMessage());
    }

    /** The chat lines ("[chat] text") and action-bar texts ("[bar] text") shown since the last call, in order. */
    public static List<String> takeMessages() {
        return Minecraft.m_91087_().f_91065_.takeShown();
    }

    // ---- Hands ------------------------------------------------------------------------------

    /**
     * Clicks the first visible, active button, field or list row whose text contains the label
     * (a button's text is its message, or its tooltip when it has no message; a field's is its
     * value, name or hint; a row's is the text it draws): press and release of the left button
     * at its centre. A text equal to the label wins over one that only contains it; case matters
     * unless nothing matches with it. False when nothing matched.
     */
    public static boolean click(String label) {
        return click(label, false, false);
    }

    /** {@link #click(String)} with Shift and/or Ctrl held down. */
    public static boolean click(String label, boolean shift, boolean control) {
        Screen.holdShift = shift;
        Screen.holdControl = control;
        try {
            return clickNow(label);
        } finally {
            Screen.holdShift = false;
            Screen.holdControl = false;
        }
    }

    private static boolean clickNow(String label) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        Frame frame = Frame.of(screen);
        GuiGraphics.Drawn target = frame.find(label, false, true);
        if (target == null) target = frame.find(label, false, false);
        if (target == null) target = frame.find(label, true, false);
        if (target == null) return false;
        double x = target.x + target.width / 2.0;
        double y = target.y + target.height / 2.0;
        screen.m_94757_(x, y);
        screen.m_6375_(x, y, 0);
        Screen now = mc.f_91080_;
        if (now != null) now.m_6348_(x, y, 0);
        return true;
    }

    /**
     * Presses and releases the left button at a point of the open screen (GUI-scaled
     * coordinates). False when no screen is open.
     */
    public static boolean mouse(double x, double y) {
        return drag(x, y, x, y);
    }

    /**
     * Presses the left button at one point of the open screen, moves it to another in steps of
     * at most one pixel (each step a drag), and releases it there. False when no screen is open.
     */
    public static boolean drag(double x1, double y1, double x2, double y2) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        screen.m_94757_(x1, y1);
        screen.m_6375_(x1, y1, 0);
        int steps = (int) Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        double x = x1, y = y1;
        for (int i = 1; i <= steps && mc.f_91080_ == screen; i++) {
            double nx = x1 + (x2 - x1) * i / steps, ny = y1 + (y2 - y1) * i / steps;
            screen.m_94757_(nx, ny);
            screen.m_7979_(nx, ny, 0, nx - x, ny - y);
            x = nx;
            y = ny;
        }
        Screen now = mc.f_91080_;
        if (now != null) now.m_6348_(x2, y2, 0);
        return true;
    }

    /**
     * Turns the mouse wheel {@code notches} notches toward the player (a negative number: away),
     * with the mouse at the middle of the open screen. False when no screen took it.
     */
    public static boolean scroll(int notches) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        double x = mc.m_91268_().m_85445_() / 2.0, y = mc.m_91268_().m_85446_() / 2.0;
        screen.m_94757_(x, y);
        return screen.m_6050_(x, y, -notches);
    }

    /** Types the text into the open screen, one character at a time. False when no screen took any. */
    public static boolean type(String text) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) return false;
        boolean taken = false;
        for (char c : text.toCharArray()) {
            Screen now = Minecraft.m_91087_().f_91080_;
            // Only the character event is sent. A real keyboard also sends a key press and release
            // for each key struck, which screens here never see while typing.
            if (now != null) taken |= now.m_5534_(c, 0);
        }
        return taken;
    }

    /**
     * Presses and releases a key mapping, by its name (e.g. {@code key.dndsheets.help}), or a key,
     * by its name ({@code escape}, {@code enter}, {@code tab}, {@code backspace}, {@code delete},
     * {@code left}, {@code right}, {@code up}, {@code down}, {@code home}, {@code end},
     * {@code space}, a letter, a digit, {@code f1}...). With a screen open the key goes to its
     * keyPressed, and its keyReleased after the next tick if it is still open. With none, the
     * mapping (or each mapping bound to the key) counts a press. False when the name is unknown
     * or nothing took the key.
     */
    public static boolean key(String name) {
        Minecraft mc = Minecraft.m_91087_();
        KeyMapping mapping = findMapping(name);
        int code;
        if (mapping != null) {
            code = mapping.getKey().getValue();
        } else {
            Integer known = KEYS.get(keyName(name));
            if (known == null) return false;
            code = known;
        }
        Screen screen = mc.f_91080_;
        if (screen != null) {
            if (code == -1) return false;
            screen.m_7933_(code, 0, 0);
            mc.atEndOfNextTick(() -> {
                if (mc.f_91080_ == screen) screen.m_7920_(code, 0, 0);
            });
            return true;
        }
        List<KeyMapping> pressed = new ArrayList<>();
        if (mapping != null) {
            pressed.add(mapping);
        } else {
            for (KeyMapping bound : mc.f_91066_.f_92059_) {
                if (bound.m_90832_(code, 0)) pressed.add(bound);
            }
        }
        if (pressed.isEmpty()) return false;
        pressed.forEach(KeyMapping::press);
        return true;
    }

    /** Closes the open screen as its own close does (whether or not Escape may). False when none is open. */
    public static boolean close() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) return false;
        screen.m_7379_();
        return true;
    }

    // ---- Eyes -----------------------------------------------------------------------------

    /**
     * One frame: the world's drawing stage is posted ({@link RenderLevelStageEvent}), then each hand
     * ({@link RenderHandEvent}), then what the
     * open screen shows, drawn once with the pointer off screen: {@code [screen] title},
     * then in drawing order each button ({@code [button] label}, with {@code (off)} when
     * inactive), each field ({@code [field] value}), each list row that draws text
     * ({@code [row] text}) and every other text drawn ({@code [text] text}). After the screen
     * has closed, once, {@code [screen] none}; otherwise nothing while no screen is open.
     */
    public static List<String> describe() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            Vec3 feet = mc.f_91074_.m_20182_();
            // The game posts this event once for each stage every frame; here only the stage after
            // translucent blocks is posted.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    new PoseStack(), new Camera(new Vec3(feet.f_82479_, feet.f_82480_ + mc.f_91074_.m_20206_() * 0.85, feet.f_82481_))));
            for (InteractionHand hand : InteractionHand.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), 0F));
            }
        }
        Screen screen = mc.f_91080_;
        if (screen == null) {
            if (!describedOpen) return List.of();
            describedOpen = false;
            return List.of("[screen] none");
        }
        describedOpen = true;
        return Frame.of(screen).lines();
    }

    /** The texts the HUD overlays draw in a frame ({@code [hud] text}), as over the game with no screen open. */
    public static List<String> hud() {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics hud = new GuiGraphics();
        for (IGuiOverlay overlay : overlays) {
            overlay.render(HUD, hud, 0F, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        }
        List<String> lines = new ArrayList<>();
        hud.texts().forEach(text -> lines.add("[hud] " + text));
        return lines;
    }

    // ---- Helpers ----------------------------------------------------------------------------

    @Nullable
    private static KeyMapping findMapping(String name) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (mapping.m_90860_().equals(name)) return mapping;
        }
        return KeyMapping.byName(name);
    }

    private static String keyName(String name) {
        String key = name.strip().toLowerCase(Locale.ROOT);
        return key.startsWith("key.keyboard.") ? key.substring("key.keyboard.".length()) : key;
    }

    private static Map<String, Integer> keyNames() {
        Map<String, Integer> keys = new java.util.HashMap<>();
        keys.put("escape", InputConstants.KEY_ESCAPE);
        keys.put("esc", InputConstants.KEY_ESCAPE);
        keys.put("enter", InputConstants.KEY_RETURN);
        keys.put("return", InputConstants.KEY_RETURN);
        keys.put("tab", InputConstants.KEY_TAB);
        keys.put("backspace", InputConstants.KEY_BACKSPACE);
        keys.put("insert", InputConstants.KEY_INSERT);
        keys.put("delete", InputConstants.KEY_DELETE);
        keys.put("right", InputConstants.KEY_RIGHT);
        keys.put("left", InputConstants.KEY_LEFT);
        keys.put("down", InputConstants.KEY_DOWN);
        keys.put("up", InputConstants.KEY_UP);
        keys.put("page.up", InputConstants.KEY_PAGEUP);
        keys.put("pageup", InputConstants.KEY_PAGEUP);
        keys.put("page.down", InputConstants.KEY_PAGEDOWN);
        keys.put("pagedown", InputConstants.KEY_PAGEDOWN);
        keys.put("home", InputConstants.KEY_HOME);
        keys.put("end", InputConstants.KEY_END);
        keys.put("space", InputConstants.KEY_SPACE);
        keys.put("keypad.enter", InputConstants.KEY_NUMPADENTER);
        for (char c = 'a'; c <= 'z'; c++) keys.put(String.valueOf(c), InputConstants.KEY_A + (c - 'a'));
        for (char c = '0'; c <= '9'; c++) keys.put(String.valueOf(c), InputConstants.KEY_0 + (c - '0'));
        for (int f = 1; f <= 25; f++) keys.put("f" + f, InputConstants.KEY_F1 + f - 1);
        return Collections.unmodifiableMap(keys);
    }

    /** One drawn frame of a screen, read back. */
    private static final class Frame {
        private final List<GuiGraphics.Drawn> drawn;
        /** Each drawn button, field and row, first drawing only, with the texts drawn inside a row. */
        private final Map<Object, GuiGraphics.Drawn> firstDrawn = new IdentityHashMap<>();
        private final Map<GuiGraphics.Drawn, StringBuilder> rowText = new IdentityHashMap<>();
        private final String title;

        private Frame(Screen screen, GuiGraphics graphics) {
            this.title = screen.m_96636_().getString();
            this.drawn = graphics.drawn();
            for (GuiGraphics.Drawn item : drawn) {
                if (item.source != null && listed(item.source)) firstDrawn.putIfAbsent(item.source, item);
            }
            for (GuiGraphics.Drawn item : drawn) {
                if (item.text == null) continue;
                GuiGraphics.Drawn owner = listedOwner(item);
                if (owner != null && owner.source instanceof AbstractSelectionList.Entry<?>) {
                    GuiGraphics.Drawn row = firstDrawn.get(owner.source);
                    StringBuilder text = rowText.computeIfAbsent(row, r -> new StringBuilder());
                    if (text.length() > 0) text.append(' ');
                    text.append(item.text);
                }
            }
        }

        static Frame of(Screen screen) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, -1, -1, 0F);
            return new Frame(screen, graphics);
        }

        private static boolean listed(Object source) {
            return source instanceof AbstractButton || source instanceof EditBox
                    || source instanceof MultiLineEditBox || source instanceof AbstractSelectionList.Entry<?>;
        }

        @Nullable
        private static GuiGraphics.Drawn listedOwner(GuiGraphics.Drawn item) {
            for (GuiGraphics.Drawn at = item.parent; at != null; at = at.parent) {
                if (at.source != null && listed(at.source)) return at;
            }
            return null;
        }

        List<String> lines() {
            List<String> lines = new ArrayList<>();
            lines.add("[screen] " + flat(title));
            for (GuiGraphics.Drawn item : drawn) {
                if (item.text != null) {
                    if (listedOwner(item) == null) lines.add("[text] " + flat(item.text));
                    continue;
                }
                if (item.source == null || firstDrawn.get(item.source) != item) continue;
                Object source = item.source;
                if (source instanceof EditBox box) {
                    lines.add("[field] " + flat(box.m_94155_()));
                } else if (source instanceof MultiLineEditBox box) {
                    lines.add("[field] " + flat(box.getValue()));
                } else if (source instanceof AbstractButton button) {
                    lines.add("[button] " + flat(label(button)) + (button.activeNow() ? "" : " (off)"));
                } else if (rowText.containsKey(item)) {
                    lines.add("[row] " + flat(rowText.get(item).toString()));
                }
            }
            return lines;
        }

        /** The first clickable item whose text contains (or equals) the label. */
        @Nullable
        GuiGraphics.Drawn find(String label, boolean ignoreCase, boolean exact) {
            String wanted = ignoreCase ? label.toLowerCase(Locale.ROOT) : label;
            for (GuiGraphics.Drawn item : drawn) {
                if (item.source == null || firstDrawn.get(item.source) != item) continue;
                for (String text : texts(item)) {
                    String have = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
                    if (exact ? have.equals(wanted) : have.contains(wanted)) return item;
                }
            }
            return null;
        }

        private List<String> texts(GuiGraphics.Drawn item) {
            List<String> texts = new ArrayList<>();
            if (item.source instanceof AbstractWidget widget && !(widget.visibleNow() && widget.activeNow())) return texts;
            if (item.source instanceof AbstractButton button) {
                texts.add(label(button));
            } else if (item.source instanceof EditBox box) {
                texts.add(box.m_94155_());
                texts.add(box.m_6035_().getString());
                if (box.getHint() != null) texts.add(box.getHint().getString());
            } else if (item.source instanceof MultiLineEditBox box) {
                texts.add(box.getValue());
                texts.add(box.m_6035_().getString());
            } else if (rowText.containsKey(item)) {
                texts.add(rowText.get(item).toString());
            }
            texts.removeIf(String::isEmpty);
            return texts;
        }

        private static String label(AbstractButton button) {
            String message = button.m_6035_().getString();
            Tooltip tooltip = button.getTooltip();
            return message.isBlank() && tooltip != null ? tooltip.message().getString() : message;
        }

        private static String flat(String text) {
            return text.replace("\r", "").replace('\n', ' ');
        }
    }
}
