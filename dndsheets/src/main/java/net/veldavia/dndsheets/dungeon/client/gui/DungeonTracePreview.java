/*
 * Keeps the trace editor being previewed in static state while no screen is open, and turns key
 * presses into moves of its anchor. start stores the editor and closes the screen. On each client
 * tick, while a draft exists, no screen is open and a player is present, the handler drains every
 * queued press of the seven move keys, and the edit key reopens the editor. stop clears the state
 * and runs on logout. The nested class registers the eight keys and a HUD overlay that shows the
 * piece id, the current key bindings and any conflict count.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Preview mode for a draft: the editor screen closes and keys move the draft's
 * anchor relative to the player's facing, or onto the block the crosshair
 * targets. An overlay lists the keys and the number of conflicts.
 */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DungeonTracePreview {
    private DungeonTracePreview() {}

    /**
     * A translation key shared by all eight keys, grouping them together in the controls list.
     */
    private static final String CATEGORY = "key.categories.dndsheets_dungeon";
    /**
     * These are default bindings only; once registered, players can rebind them.
     */
    static final KeyMapping EDIT = new KeyMapping("key.dndsheets.preview_edit", GLFW.GLFW_KEY_ENTER, CATEGORY);
    static final KeyMapping FORWARD = new KeyMapping("key.dndsheets.preview_forward", GLFW.GLFW_KEY_UP, CATEGORY);
    static final KeyMapping BACK = new KeyMapping("key.dndsheets.preview_back", GLFW.GLFW_KEY_DOWN, CATEGORY);
    static final KeyMapping LEFT = new KeyMapping("key.dndsheets.preview_left", GLFW.GLFW_KEY_LEFT, CATEGORY);
    static final KeyMapping RIGHT = new KeyMapping("key.dndsheets.preview_right", GLFW.GLFW_KEY_RIGHT, CATEGORY);
    static final KeyMapping UP = new KeyMapping("key.dndsheets.preview_up", GLFW.GLFW_KEY_PAGE_UP, CATEGORY);
    static final KeyMapping DOWN = new KeyMapping("key.dndsheets.preview_down", GLFW.GLFW_KEY_PAGE_DOWN, CATEGORY);
    static final KeyMapping HERE = new KeyMapping("key.dndsheets.preview_here", GLFW.GLFW_KEY_M, CATEGORY);


    /** The draft being previewed, or null when not previewing. */
    static DungeonTraceScreen draft;
    /**
     * Shown in the overlay only when above zero; stop resets it to 0.
     */
    static int conflicts;

    static void start(DungeonTraceScreen screen) {
        draft = screen;
        // Closing the screen is what lets the tick handler act, since it returns early while any
        // screen is open.
        Minecraft.m_91087_().m_91152_(null);
    }

    static void stop() {
        draft = null;
        conflicts = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Handling only the END phase processes each tick once.
        if (event.phase != TickEvent.Phase.END
                || draft == null || minecraft.f_91080_ != null || minecraft.f_91074_ == null) return;

        // Moves are one block each, relative to the player's horizontal facing.
        Direction facing = minecraft.f_91074_.m_6350_();
        while (FORWARD.m_90859_()) draft.moveAnchor(facing.m_122429_(), 0, facing.m_122431_());
        while (BACK.m_90859_()) draft.moveAnchor(-facing.m_122429_(), 0, -facing.m_122431_());
        while (RIGHT.m_90859_()) draft.moveAnchor(facing.m_122427_().m_122429_(), 0, facing.m_122427_().m_122431_());
        while (LEFT.m_90859_()) draft.moveAnchor(facing.m_122428_().m_122429_(), 0, facing.m_122428_().m_122431_());
        while (UP.m_90859_()) draft.moveAnchor(0, 1, 0);
        while (DOWN.m_90859_()) draft.moveAnchor(0, -1, 0);
        // Anchor the draft on the block the crosshair targets.
        while (HERE.m_90859_()) moveHere(draft);
        // Only one press is taken. Reopening the editor sets a screen, so later ticks return early
        // until preview resumes.
        if (EDIT.m_90859_()) minecraft.m_91152_(draft);   // getting back in is one key
    }

    /** Reach of the "move here" ray, in blocks. */
    private static final int HERE_RANGE = 64;

    /** Anchors the draft just above the block the crosshair targets. False,
     * with a message, when the ray hits no block within range. */
    static boolean moveHere(DungeonTraceScreen draft) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        // Casts from the player's eye up to 64 blocks with partial tick 0 and fluids not counted,
        // so the ray passes through water.
        HitResult hit = minecraft.f_91074_.m_19907_(HERE_RANGE, 0.0F, false);
        // A ray that hits nothing still returns a result, of type MISS, so both the class and the
        // type are checked.
        if (!(hit instanceof BlockHitResult block) || hit.m_6662_() != HitResult.Type.BLOCK) {
            // The true flag puts the message on the action bar instead of in chat.
            minecraft.f_91074_.m_5661_(Component.m_237110_(
                    "hud.dndsheets.dungeon_preview.here_miss", HERE_RANGE), true);
            return false;
        }
        // The anchor goes one block above the hit block, onto its top face.
        BlockPos target = block.m_82425_().m_7494_();
        // The distance here runs from the target's block centre to the player's position rather
        // than to the eye, so a hit near the end of the ray, raised one block, can still be
        // refused.
        if (!target.m_203195_(minecraft.f_91074_.m_20182_(), HERE_RANGE)) {
            // Too far from the player: the draft stays where it is.
            minecraft.f_91074_.m_5661_(Component.m_237110_(
                    "hud.dndsheets.dungeon_preview.here_far", HERE_RANGE), true);
            return false;
        }
        draft.anchorAt(target);
        return true;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the draft so a preview does not carry over into the next connection.
        stop();
    }

    /** Key and overlay registration, which arrive on the mod bus. */
    @Mod.EventBusSubscriber(modid = "dndsheets_dungeon", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Registers all eight keys, including EDIT and HERE, which the tick handler reads too.
            for (KeyMapping key : new KeyMapping[]{EDIT, FORWARD, BACK, LEFT, RIGHT, UP, DOWN, HERE}) {
                event.register(key);
            }
        }

        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // Registered above every other overlay, so the preview text draws on top of the HUD.
            event.registerAboveAll("dungeon_preview", (gui, guiGraphics, partialTick, width, height) -> {
                Minecraft minecraft = Minecraft.m_91087_();
                // Hidden when not previewing, while any screen is open, or when the player has
                // hidden the HUD.
                if (draft == null || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_) return;
                int y = 4;
                guiGraphics.m_280653_(minecraft.f_91062_,
                        Component.m_237110_("hud.dndsheets.dungeon_preview.title", draft.pieceId()),
                        width / 2, y, GuiStyle.TEXT);
                y += 11;
                // Passes the currently bound key names, so rebinding a key changes the text shown.
                guiGraphics.m_280653_(minecraft.f_91062_,
                        Component.m_237110_("hud.dndsheets.dungeon_preview.keys",
                                FORWARD.m_90863_(), BACK.m_90863_(), LEFT.m_90863_(),
                                RIGHT.m_90863_(), UP.m_90863_(), DOWN.m_90863_(),
                                EDIT.m_90863_()),
                        width / 2, y, 0xFFA9ADB8);
                y += 11;
                guiGraphics.m_280653_(minecraft.f_91062_,
                        Component.m_237110_("hud.dndsheets.dungeon_preview.here", HERE.m_90863_()),
                        width / 2, y, 0xFFA9ADB8);
                // The conflict line is added below the others only when there is at least one
                // conflict.
                if (conflicts > 0) {
                    y += 11;
                    guiGraphics.m_280653_(minecraft.f_91062_,
                            Component.m_237110_("hud.dndsheets.dungeon_preview.conflicts", conflicts),
                            width / 2, y, 0xFFE0B63F);
                }
            });
        }
    }
}
