package net.veldavia.dndsheets.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.veldavia.dndsheets.DndsheetsMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Colours a monster's mask into a named or free-colour variant.
 *
 * <p>A model ships {@code textures/entity/<model>/mask.png}. In each mask pixel the green channel
 * selects a palette role, the blue channel how far it is shaded toward the {@code dark} role, and
 * the red channel how far it is lifted toward white. The palette comes either from the model's
 * {@code variants.json} or, for a {@code #rrggbb} variant, is derived from that one colour. A
 * hand-painted {@code <variant>.png} next to the mask is used as-is instead.</p>
 */
public final class MonsterTextures {

    /** The palette roles, in the order the mask's green channel selects them. */
    private static final String[] ROLES = { "base", "dark", "belly", "horn", "membrane", "eye" };

    /**
     * Keyed by "model/variant" with the variant as given. A failed build is cached too, as the
     * missing texture, and is not retried until clear().
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

    private MonsterTextures() {
    }

    /**
     * The texture for a model in a variant, built on first use and cached until the next
     * resource reload.
     */
    public static ResourceLocation get(String model, String variant) {
        return CACHE.computeIfAbsent(model + "/" + variant, key -> build(model, variant));
    }

    public static void clear() {
        // Release only the textures this class registered itself.
        CACHE.values().stream()
                .filter(id -> id.m_135815_().startsWith("dynamic/"))
                .forEach(id -> Minecraft.m_91087_().m_91097_().m_118513_(id));
        CACHE.clear();
    }

    private static ResourceLocation build(String model, String variant) {
        try {
            ResourceManager resources = Minecraft.m_91087_().m_91098_();
            // A hand-painted texture named after the variant wins over recolouring.
            if (variant.matches("[a-z0-9_.-]+")) {
                ResourceLocation hand = new ResourceLocation("dndsheets",
                        "textures/entity/" + model + "/" + variant + ".png");
                if (resources.m_213713_(hand).isPresent()) {
                    return hand;
                }
            }

            // The palette is read before the mask. A failure in either lands in the catch and
            // yields the missing texture.
            int[][] roles = palette(resources, model, variant);
            ResourceLocation maskId = new ResourceLocation("dndsheets",
                    "textures/entity/" + model + "/mask.png");
            try (InputStream stream = resources.m_215595_(maskId);
                    NativeImage mask = NativeImage.m_85058_(stream)) {
                NativeImage painted = new NativeImage(mask.m_84982_(), mask.m_85084_(), false);
                for (int y = 0; y < mask.m_85084_(); y++) {
                    for (int x = 0; x < mask.m_84982_(); x++) {
                        // Every pixel is written, so transparent mask pixels become 0 in the new
                        // image.
                        painted.m_84988_(x, y, colour(mask.m_84985_(x, y), roles));
                    }
                }
                // The id must be a valid path: "#3A7BD5" becomes "_3a7bd5". clear() relies on the
                // "dynamic/" prefix.
                String key = model + "/" + variant.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
                ResourceLocation id = new ResourceLocation("dndsheets", "dynamic/" + key);
                Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(painted));
                return id;
            }
        } catch (Exception e) {
            DndsheetsMod.LOGGER.warn("dndsheets: cannot colour {}/{} ({}); drawing the missing texture.",
                    model, variant, e.toString());
            return MissingTextureAtlasSprite.m_118071_();
        }
    }

    /*
     * Maps one ABGR mask pixel to an opaque ABGR colour: green picks the role, blue shades it
     * toward the dark role and red lifts it toward white. Fully transparent pixels stay empty.
     */
    private static int colour(int abgr, int[][] roles) {
        int a = abgr >>> 24;
        if (a == 0) {
            return 0;
        }
        // Bits 16-23 (blue) shade toward the dark role and the low byte (red) lifts toward white.
        float shade = ((abgr >> 16) & 255) / 255.0F;
        // Each role spans 40 levels: 0-39 base, 40-79 dark, and 130 gives 3 (horn). Values of
        // 200-255 all clamp to the eye.
        int index = Math.min(((abgr >> 8) & 255) / 40, ROLES.length - 1);
        float glow = (abgr & 255) / 255.0F;
        int[] body = roles[index];
        // The shade target is always the dark role, whatever role the pixel picks.
        int[] shaded = roles[1];
        int r = mix(body[0], shaded[0], shade);
        int g = mix(body[1], shaded[1], shade);
        int b = mix(body[2], shaded[2], shade);
        // Lifting comes after shading, so a fully lifted pixel is white regardless of shade.
        r = mix(r, 255, glow);
        g = mix(g, 255, glow);
        b = mix(b, 255, glow);
        // Output alpha is always 255. Mask alpha only decides between empty and opaque.
        return 0xff000000 | (b << 16) | (g << 8) | r;
    }

    private static int mix(int from, int to, float t) {
        // t = 0 gives from and t = 1 gives to. For example, mix(100, 255, 0.5) = 178. The
        // result is clamped to 0-255.
        return Math.max(0, Math.min(255, Math.round(from + (to - from) * t)));
    }

    /* ---- Palettes ---------------------------------------------------------------------- */

    private static int[][] palette(ResourceManager resources, String model, String variant) throws Exception {
        // A summon may carry its own colour rather than one of the model's names.
        if (variant.startsWith("#")) {
            // "#3a7bd5" parses to 0x3a7bd5. Non-hex text throws, and build() then falls back to
            // the missing texture.
            return derived(Integer.parseInt(variant.substring(1), 16));
        }
        ResourceLocation file = new ResourceLocation("dndsheets",
                "textures/entity/" + model + "/variants.json");
        try (InputStream stream = resources.m_215595_(file)) {
            JsonObject all = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // An unknown variant takes the file's first entry. An empty object throws here.
            JsonObject one = all.has(variant) ? all.getAsJsonObject(variant)
                    : all.getAsJsonObject(all.keySet().iterator().next());
            int[][] roles = new int[ROLES.length][];
            for (int i = 0; i < ROLES.length; i++) {
                // Every role must be present with at least three numbers, or this throws.
                JsonArray rgb = one.getAsJsonArray(ROLES[i]);
                roles[i] = new int[] { rgb.get(0).getAsInt(), rgb.get(1).getAsInt(), rgb.get(2).getAsInt() };
            }
            return roles;
        }
    }

    /**
     * A full palette derived from a single chosen colour: darker and lighter shades of it for
     * the other roles, and a fixed yellow for the eye.
     */
    private static int[][] derived(int rgb) {
        // For 0x3a7bd5 the base is {58, 123, 213}. Dark at 0.6 is {35, 74, 128], and belly, 0.55
        // toward white, is {166, 196, 236}.
        int[] base = { (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255 };
        return new int[][] {
                base,
                scale(base, 0.6F), // dark
                toward(base, 0.55F), // belly
                toward(base, 0.75F), // horn
                scale(base, 0.85F), // membrane
                new int[] { 255, 228, 90 }, // eye
        };
    }

    private static int[] scale(int[] c, float k) {
        // Factors in use are all below 1, so the results stay within 0-255 without clamping.
        return new int[] { Math.round(c[0] * k), Math.round(c[1] * k), Math.round(c[2] * k) };
    }

    private static int[] toward(int[] c, float t) {
        return new int[] { mix(c[0], 255, t), mix(c[1], 255, t), mix(c[2], 255, t) };
    }
}
