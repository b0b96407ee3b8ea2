/*
 * Animates a single d20 roll on the HUD. show records the roll and its start time in static
 * fields, and the overlay registered on the mod bus reads them every frame. Timed from that start,
 * there is an 850 ms tumble where the die spins and its face flickers. Then comes a 1900 ms hold
 * on the rolled face with the total and any crit or fumble line, and a 650 ms fade. Past 3400 ms
 * the start time resets to -1, which also makes lastRoll return null.
 */
package net.veldavia.dndsheets.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.Icons;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A d20 tumbles on screen, then lands on the face that was rolled: gold for a
 * critical, red for a fumble — and the total floats beneath.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "dndsheets", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DiceRollOverlay {

    private static final long TUMBLE_MS = 850L;
    private static final long HOLD_MS = 1900L;
    private static final long FADE_MS = 650L;
    private static final int DIE = 40;

    /**
     * A value of -1 means nothing is showing. render sets it back to -1 once the animation
     * expires.
     */
    private static long startedAt = -1L;
    private static int natural;
    private static int total;
    /**
     * 1 selects the critical tint and line, and 2 the fumble ones. Any other value gives white
     * with no extra line.
     */
    private static int kind;
    private static String who = "";

    /** Starts showing a roll. */
    public static void show(int natural, int total, int kind, String who) {
        DiceRollOverlay.natural = natural;
        DiceRollOverlay.total = total;
        DiceRollOverlay.kind = kind;
        DiceRollOverlay.who = who;
        // Calling this again mid-animation restarts from the tumble with the new values.
        DiceRollOverlay.startedAt = System.currentTimeMillis();
    }

    /** The roll being shown, or null once none is showing. */
    public static Component lastRoll() {
        return startedAt < 0 ? null
                : Component.m_237110_("hud.dndsheets.last_roll", total, who);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("dndsheets_dice", (gui, guiGraphics, partialTick, width, height) ->
                render(guiGraphics, width, height));
    }

    private static void render(GuiGraphics guiGraphics, int width, int height) {
        if (startedAt < 0 || Minecraft.m_91087_().f_91066_.f_92062_) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startedAt;
        long expireAt = TUMBLE_MS + HOLD_MS + FADE_MS;
        if (elapsed > expireAt) {
            startedAt = -1;
            return;
        }

        Font font = Minecraft.m_91087_().f_91062_;
        // Fully opaque through the tumble and hold, then linear down to 0. At elapsed 3075, alpha
        // = 1 - 325/650 = 0.5.
        float alpha = elapsed <= TUMBLE_MS + HOLD_MS
                ? 1F : 1F - (elapsed - TUMBLE_MS - HOLD_MS) / (float) FADE_MS;
        boolean tumbling = elapsed < TUMBLE_MS;

        // Tumble: spin fast and flicker through faces, decelerating to rest.
        float progress = Math.min(1F, elapsed / (float) TUMBLE_MS);
        // Cubic ease-out: at progress 0.5, eased = 1 - 0.125 = 0.875. So the spin angle 900 * (1 -
        // eased) drops quickly at first and reaches 0 at rest.
        float eased = 1F - (1F - progress) * (1F - progress) * (1F - progress);
        float angle = tumbling ? (1F - eased) * 900F : 0F;
        // The shown face changes every 55 ms. For example, elapsed 110 gives 2 * 7919 = 15838,
        // which mod 20 is 18, so face 19 is shown; the result always lies between 1 and 20.
        int faceShown = tumbling
                ? 1 + (int) ((elapsed / 55L * 7919L) % 20L)
                : natural;
        // The die lands with a small pop.
        float pop = tumbling ? 0.75F + 0.25F * eased
                : 1F + 0.22F * (float) Math.max(0D, 1D - (elapsed - TUMBLE_MS) / 260D);

        int centerX = width / 2;
        int centerY = (int) (height * 0.27F);
        int tint = kind == 1 ? 0xFFFFD34D : kind == 2 ? 0xFFE35A4B : 0xFFFFFFFF;

        RenderSystem.enableBlend();

        // The die, spun by rotating the matrix.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0F);
        guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
        guiGraphics.m_280168_().m_85841_(pop, pop, 1F);
        // The tint and fade alpha are applied as shader colour for the die icon only. They are
        // reset right after so later draws are not tinted.
        RenderSystem.setShaderColor(((tint >> 16) & 0xFF) / 255F,
                ((tint >> 8) & 0xFF) / 255F, (tint & 0xFF) / 255F, alpha);
        Icons.draw(guiGraphics, Icons.stat("d20"), -DIE / 2, -DIE / 2, DIE);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        guiGraphics.m_280168_().m_85849_();

        // The number — unrotated, always legible — sits over the die's centre.
        // At least 4: the text renderer draws an alpha below that fully opaque.
        int a = Math.max(4, (int) (alpha * 255F)) << 24;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(centerX, centerY - 4, 0F);
        guiGraphics.m_280168_().m_85841_(1.5F * pop, 1.5F * pop, 1F);
        guiGraphics.m_280653_(font,
                GuiStyle.title(Component.m_237113_(Integer.toString(faceShown))), 0, 0,
                0x00E4E2DA | a);
        guiGraphics.m_280168_().m_85849_();

        // The total and the crit or fumble line wait until the die has landed.
        if (!tumbling) {
            int textY = centerY + DIE / 2 + 6;
            guiGraphics.m_280653_(font,
                    Component.m_237110_("hud.dndsheets.dice.total",
                            ContentNames.of(who), total),
                    centerX, textY, 0x00A9ADB8 | a);
            // The tint's own alpha byte is masked off so the fading alpha replaces it.
            if (kind != 0) {
                guiGraphics.m_280653_(font, Component.m_237115_(kind == 1
                                ? "hud.dndsheets.dice.crit" : "hud.dndsheets.dice.fumble"),
                        centerX, textY + 11, (tint & 0x00FFFFFF) | a);
            }
        }

        RenderSystem.disableBlend();
    }

}
