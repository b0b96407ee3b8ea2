package net.veldavia.dndsheets.client;

import com.google.gson.JsonObject;

import net.veldavia.dndsheets.ItemRarity;
import net.veldavia.dndsheets.MagicItemRegistry;
import net.veldavia.dndsheets.SheetLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On a magic item's tooltip we add:
 * <ul>
 *   <li>its rarity, in the rarity's colour, right under the name;</li>
 *   <li>for an item that needs attunement, a note when the client's sheet
 *       does not list it as attuned.</li>
 * </ul>
 * The description is never added.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "dndsheets")
public final class MagicItemTooltip {

    private MagicItemTooltip() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        String id = MagicItemRegistry.magicItemIdOf(event.getItemStack());
        // Both an id and a rarity are needed. An item lacking either is left untouched.
        String rarity = id == null ? null : MagicItemRegistry.rarityOf(event.getItemStack());
        if (rarity == null) {
            return; // not one of ours
        }

        // Index 1 sits just below the name. An empty tooltip gets the line at 0 instead.
        int at = Math.min(1, event.getToolTip().size()); // right under the name
        event.getToolTip().add(at, Component
                .m_237115_("tooltip.dndsheets.rarity." + ItemRarity.key(rarity))
                .m_130940_(ItemRarity.color(rarity)));

        // No note is added without a viewing entity or without a loaded client sheet.
        if (!MagicItemRegistry.needsAttunement(event.getItemStack()) || event.getEntity() == null) {
            return;
        }
        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet == null) {
            return;
        }
        // Only a note; nothing is blocked here.
        if (!MagicItemRegistry.attunedIds(sheet).contains(id)) {
            // The note goes directly below the rarity line added above.
            event.getToolTip().add(at + 1,
                    Component.m_237115_("tooltip.dndsheets.magicitem.inactive")
                            .m_130940_(ChatFormatting.GRAY));
        }
    }
}
