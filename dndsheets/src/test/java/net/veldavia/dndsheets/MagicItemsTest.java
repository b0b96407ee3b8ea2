/*
 * Checks magic items in a started Host: a /give with the dndsheets_magic_item tag yields a stick
 * whose tooltip lines and enchantment glint follow the attunedItems array on the sheet. One test
 * edits the client sheet and reads the tooltip again. The other rewrites the server sheet through
 * switchCharacter, which pairs every change with a CharacterSwitchedEvent, reads the glint after
 * each post, and then watches the level's played sounds as items go into armor and curios slots.
 */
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

/** Magic items: the tooltip's rarity and inactive note, the glint of an item that works, and the effect of putting one on. */
class MagicItemsTest {
    @TempDir
    Path gameDir;

    @Test
    void theTooltipShowsTheRarityAndANoteUntilTheSheetIsAttuned() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:cloak\"}");
        assertEquals(List.of("[tooltip] Stick", "[tooltip] Uncommon", "[tooltip] Inactive: needs attunement"),
                host.run("tooltip"));
        // Attuning is only adding the item id to the client sheet's attunedItems; the same tooltip
        // call then drops the inactive note but keeps the rarity line.
        SheetLoader.getClientSheet().add("attunedItems", ids("dndsheets:cloak"));
        assertEquals(List.of("[tooltip] Stick", "[tooltip] Uncommon"), host.run("tooltip"));
    }

    @Test
    void anItemShinesWhileItWorksAndPuttingItOnPlaysItsEffect() {
        Host host = Host.start(gameDir);
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:cloak\"}");
        host.run("/give @s minecraft:stick{dndsheets_magic_item:\"dndsheets:wand_of_fire_bolts\"}");
        // Slots 0 and 1 follow the order of the two gives, and the later checks reuse these same
        // objects, so the test expects glint changes to reach them in place.
        ItemStack cloak = host.player.m_150109_().m_8020_(0), wand = host.player.m_150109_().m_8020_(1);

        switchCharacter(host, ids());
        assertFalse(shines(cloak));
        // The wand shines with an empty attunement list, so it works without attunement, unlike
        // the cloak.
        assertTrue(shines(wand));
        switchCharacter(host, ids("dndsheets:cloak"));
        assertTrue(shines(cloak));
        switchCharacter(host, ids());
        assertFalse(shines(cloak));

        // The list is held and read after each command, so a growing size shows new sounds.
        List<?> sounds = host.player.m_9236_().soundsPlayed;
        host.run("/item replace entity @s armor.head with minecraft:stick");
        // A plain stick in the head slot must play nothing; only a tagged item counts.
        assertTrue(sounds.isEmpty());
        host.run("/item replace entity @s armor.chest with minecraft:stick{dndsheets_magic_item:\"dndsheets:cloak\"}");
        int worn = sounds.size();
        assertTrue(worn > 0);
        // A curios ring slot counts too: the wand there adds sounds beyond those of the worn
        // cloak.
        host.run("/curios replace ring 1 @s with minecraft:stick{dndsheets_magic_item:\"dndsheets:wand_of_fire_bolts\"}");
        assertTrue(sounds.size() > worn);
    }

    /** The player plays a character attuned to {@code attuned}. */
    private static void switchCharacter(Host host, JsonArray attuned) {
        // The sheet is changed before the event is posted, so anything reacting to the event sees
        // the new list.
        SheetLoader.getServerSheet(host.player.m_20149_()).add("attunedItems", attuned);
        MinecraftForge.EVENT_BUS.post(new CharacterSwitchedEvent(host.player));
    }

    private static boolean shines(ItemStack stack) {
        // Glint is judged only by an Enchantments key being present in the stack's tag.
        return stack.m_41783_().m_128441_("Enchantments");
    }

    private static JsonArray ids(String... ids) {
        JsonArray out = new JsonArray();
        // With no arguments the array stays empty, which switchCharacter uses to clear all
        // attunement.
        for (String id : ids) out.add(id);
        return out;
    }
}
