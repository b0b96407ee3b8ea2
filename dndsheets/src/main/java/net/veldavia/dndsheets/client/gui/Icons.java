package net.veldavia.dndsheets.client.gui;

import java.util.Locale;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.Condition;
import net.veldavia.dndsheets.MagicSchool;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Loader + GUI draw helper for the spell-editor icons. PNGs live under
 * {@code assets/dndsheets/textures/gui/icons/...}; every texture is
 * declared as 32×32 source UV and scaled to the requested
 * {@code drawSize} on screen.
 */
public final class Icons {
    private static final int SOURCE = 32;

    private Icons() {}

    // --- Path helpers. Each builder takes a canonical key (the same one
    //     stored on the records) and returns the ResourceLocation. ---

    @Nullable public static ResourceLocation condition(String label) {
        if (label == null || label.isBlank()) return null;
        String key = label.trim().toLowerCase(Locale.ROOT);
        // Only the first word of the label names the condition.
        int space = key.indexOf(' ');
        // After trim no leading space remains, so index 0 never occurs; "poisoned (2 rounds)"
        // becomes "poisoned".
        if (space > 0) key = key.substring(0, space);
        Condition c = Condition.fromLabel(key);
        // The path uses the condition's own label, not the caller's text.
        return c == null ? null : icon("condition", c.label());
    }

    @Nullable public static ResourceLocation school(String key) {
        MagicSchool m = MagicSchool.parse(key);
        // KEYS must list entries in the same order as the enum constants.
        return m == MagicSchool.UNKNOWN ? null : icon("school", MagicSchool.KEYS[m.ordinal()]);
    }

    /**
     * Keys are used verbatim, not lowercased, so they must already be canonical.
     */
    public static ResourceLocation creature(String key)    { return icon("creature", key); }
    public static ResourceLocation action(String key)      { return icon("action", key); }
    public static ResourceLocation resource(String key)    { return icon("resource", key); }
    public static ResourceLocation stat(String key)        { return icon("stat", key); }
    public static ResourceLocation byPath(String path)     { return byPathInternal(path); }

    private static ResourceLocation icon(String bucket, String key) {
        return byPathInternal(bucket + "/" + key);
    }

    private static ResourceLocation byPathInternal(String path) {
        // Example: icon("action", "dash") gives dndsheets:textures/gui/icons/action/dash.png.
        return new ResourceLocation("dndsheets", "textures/gui/icons/" + path + ".png");
    }

    /**
     * Draw an icon at ({@code x}, {@code y}) sized {@code drawSize}×
     * {@code drawSize} screen pixels. No-ops when {@code icon} is null.
     */
    public static void draw(GuiGraphics g, @Nullable ResourceLocation icon, int x, int y, int drawSize) {
        if (icon == null) return;
        // Source region is the whole 32×32 texture from UV 0,0, so any drawSize stretches the full
        // image.
        g.m_280411_(icon, x, y, drawSize, drawSize, 0F, 0F, SOURCE, SOURCE, SOURCE, SOURCE);
    }
}
