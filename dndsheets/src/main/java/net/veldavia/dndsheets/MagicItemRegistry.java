/*
 * Looks up magic items and decides which item stacks shine. The item data is read lazily, once,
 * from a JSON resource into an ordered map keyed by item id. A stack maps to an item through the
 * id string in its tag. refreshGlint combines that lookup with the attuned-id list on the player's
 * server-side sheet to add or remove a marker enchantment list on each carried or worn stack.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.compat.CuriosCompat;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The magic items. Their data ships in the mod's resources; an item stack is one when its tag names
 * a magic item id under {@link #TAG}. An item that needs attunement works only while the wearer's
 * sheet lists it among its attuned items, and a working item shines with the enchantment glint.
 */
public final class MagicItemRegistry {
    /** The stack tag that holds a magic item's id. */
    public static final String TAG = "dndsheets_magic_item";
    /** The sheet's list of attuned magic item ids. */
    private static final String ATTUNED = "attunedItems";
    /**
     * A classpath resource path, read from the mod's own jar.
     */
    private static final String DATA = "/data/dndsheets/magic_items/default.json";

    /**
     * Null until the first lookup; items() fills it once and never reloads it.
     */
    private static Map<String, MagicItem> items;

    private MagicItemRegistry() {
    }

    /**
     * One magic item: rarity and attunement, the bonuses it gives while it works, the damage types it
     * changes ({@code {<type>: "resistant"|"immune"|"vulnerable"}}), a spell it grants, and for a
     * consumable its effect markers.
     */
    public record MagicItem(String rarity, boolean attunement, int acBonus, int saveBonus, Map<String, String> affinities,
                            @Nullable String grantsSpellId, @Nullable String fx, Map<String, String> temporaryAffinities,
                            @Nullable String healDice, @Nullable String temporaryHpDice, @Nullable String grantsCondition) {
    }

    /** The item registered under {@code id}, or null. */
    @Nullable
    public static MagicItem get(String id) {
        return items().get(id);
    }

    /** The magic item id in the stack's tag, or null when it carries none. */
    @Nullable
    public static String magicItemIdOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag, or with an empty id, counts as no magic item.
        String id = tag == null ? "" : tag.m_128461_(TAG);
        return id.isEmpty() ? null : id;
    }

    /** The rarity of the stack's magic item, or null when it is none the registry knows. */
    @Nullable
    public static String rarityOf(ItemStack stack) {
        MagicItem item = item(stack);
        return item == null ? null : item.rarity();
    }

    public static boolean needsAttunement(ItemStack stack) {
        MagicItem item = item(stack);
        return item != null && item.attunement();
    }

    /** The magic item ids the sheet is attuned to. */
    public static Set<String> attunedIds(JsonObject sheet) {
        Set<String> ids = new HashSet<>();
        // A sheet with no attuned list, or one whose value is not an array, yields an empty set.
        if (sheet.has(ATTUNED) && sheet.get(ATTUNED).isJsonArray()) {
            for (JsonElement id : sheet.getAsJsonArray(ATTUNED)) ids.add(id.getAsString());
        }
        return ids;
    }

    /**
     * Gives each magic item the player carries or wears the glint while it works (it needs no
     * attunement, or the player's sheet is attuned to it), and takes it away while it does not.
     */
    public static void refreshGlint(ServerPlayer player) {
        JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
        // Without a loaded sheet no item counts as attuned, so only items that need no attunement
        // shine.
        Set<String> attuned = sheet == null ? Set.of() : attunedIds(sheet);
        List<ItemStack> stacks = new ArrayList<>();
        // Every inventory slot by index, then the stacks from Curios, so worn curios are refreshed
        // too.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) stacks.add(player.m_150109_().m_8020_(slot));
        stacks.addAll(CuriosCompat.equippedStacks(player));
        for (ItemStack stack : stacks) {
            MagicItem item = item(stack);
            if (item == null) continue;
            // An item needing no attunement always works; otherwise its id must appear in the
            // sheet's attuned set.
            boolean works = !item.attunement() || attuned.contains(magicItemIdOf(stack));
            CompoundTag tag = stack.m_41784_();
            // An enchantment list holding one empty entry shows the glint without enchanting the item.
            ListTag glint = new ListTag();
            glint.add(new CompoundTag());
            // The marker is added only when the stack has no Enchantments entry at all, so any
            // enchantments already on it are left alone.
            if (works && !tag.m_128441_("Enchantments")) {
                tag.m_128365_("Enchantments", glint);
            } else if (!works && glint.equals(tag.m_128437_("Enchantments", 10))) {
                tag.m_128473_("Enchantments");
            }
        }
    }

    @Nullable
    private static MagicItem item(ItemStack stack) {
        String id = magicItemIdOf(stack);
        return id == null ? null : get(id);
    }

    /**
     * Synchronized so that concurrent first calls load the file only once. The map is created
     * before parsing starts; if reading fails partway, the error is logged and the items already
     * parsed stay, with no retry later. A missing resource also ends up in the catch. A duplicate
     * id replaces the earlier entry, and the map keeps file order.
     */
    private static synchronized Map<String, MagicItem> items() {
        if (items == null) {
            items = new LinkedHashMap<>();
            try (InputStream in = MagicItemRegistry.class.getResourceAsStream(DATA)) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : root.getAsJsonArray("items")) {
                    JsonObject o = e.getAsJsonObject();
                    // Absent fields fall back as follows: attunement to false, numbers to 0,
                    // strings to null, and maps to empty.
                    items.put(o.get("id").getAsString(), new MagicItem(str(o, "rarity"),
                            o.has("attunement") && o.get("attunement").getAsBoolean(), num(o, "acBonus"),
                            num(o, "saveBonus"), map(o, "affinities"), str(o, "grantsSpell"), str(o, "fx"),
                            map(o, "temporaryAffinities"), str(o, "healDice"), str(o, "temporaryHpDice"),
                            str(o, "grantsCondition")));
                }
            } catch (Exception e) {
                DndsheetsMod.LOGGER.error("Could not load the magic items", e);
            }
        }
        return items;
    }

    @Nullable
    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static Map<String, String> map(JsonObject o, String key) {
        Map<String, String> out = new LinkedHashMap<>();
        if (o.has(key)) o.getAsJsonObject(key).entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
        return out;
    }
}
