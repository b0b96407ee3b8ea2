package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.veldavia.dndsheets.api.event.CharacterSwitchedEvent;
import standin.Host;
import top.theillusivec4.curios.api.CuriosApi;

/** Magic items: the tooltip's rarity and inactive note, and the glint of an item that works. */
class MagicItemsTest {
    @TempDir
    Path gameDir;

    @Test
    void theTooltipShowsTheRarityAndANoteUntilTheSheetIsAttuned() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:cloak\"}");
        assertEquals(List.of("[tooltip] Stick", "[tooltip] Uncommon", "[tooltip] Inactive: needs attunement"),
                host.run("tooltip"));
        SheetLoader.getClientSheet().add("attunedItems", ids("dndsheets:cloak"));
        assertEquals(List.of("[tooltip] Stick", "[tooltip] Uncommon"), host.run("tooltip"));
    }

    @Test
    void anItemShinesWhileItWorksAndPuttingItOnPlaysItsEffect() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:cloak\"}");
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:wand_of_fire_bolts\"}");
        ItemStack cloak = host.player.m_150109_().m_8020_(0), wand = host.player.m_150109_().m_8020_(1);

        switchCharacter(host, ids());
        assertFalse(shines(cloak));
        assertTrue(shines(wand));
        switchCharacter(host, ids("dndsheets:cloak"));
        assertTrue(shines(cloak));
        switchCharacter(host, ids());
        assertFalse(shines(cloak));

        CuriosApi.getCuriosInventory(host.player).ifPresent(slots -> slots.equip(0, wand));
        assertFalse(host.player.m_9236_().soundsPlayed.isEmpty());
    }

    /** The player plays a character attuned to {@code attuned}. */
    private static void switchCharacter(Host host, JsonArray attuned) {
        SheetLoader.getServerSheet(host.player.m_20149_()).add("attunedItems", attuned);
        MinecraftForge.EVENT_BUS.post(new CharacterSwitchedEvent(host.player));
    }

    private static boolean shines(ItemStack stack) {
        return stack.m_41783_().m_128441_("Enchantments");
    }

    private static JsonArray ids(String... ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) out.add(id);
        return out;
    }
}
