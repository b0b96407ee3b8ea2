package net.veldavia.dndsheets;

import net.veldavia.dndsheets.api.event.CharacterSwitchedEvent;
import net.veldavia.dndsheets.compat.CuriosCompat;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Magic item hooks: equip detection and enchant glint refreshes. */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class MagicItemEvents {

    private MagicItemEvents() {}

    public static void init() {
        // Curios equips arrive through this callback rather than LivingEquipmentChangeEvent, so
        // both paths end in equipped.
        CuriosCompat.listenForEquip(MagicItemEvents::equipped);
    }

    /** A magic item settling into a slot: fire a rarity fx. */
    private static void equipped(Player player, ItemStack stack) {
        // Only the server-side player fires effects; any other player returns with nothing sent.
        if (!(player instanceof ServerPlayer sp)) return;
        String id = MagicItemRegistry.magicItemIdOf(stack);
        // A stack with no magic item id, or with an id the registry doesn't know, fires no fx.
        MagicItemRegistry.MagicItem item = id == null ? null : MagicItemRegistry.get(id);
        if (item != null) CombatFx.itemEquipped(sp, item.rarity());
    }

    // Armor slots are watched here; Curios slots report through CuriosCompat.
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent e) {
        if (e.getSlot().m_20743_() == EquipmentSlot.Type.ARMOR && !e.getTo().m_41619_()
                && e.getEntity() instanceof Player p) equipped(p, e.getTo());
    }

    /**
     * Refresh the enchant glint on login, magic item pickup, and character
     * switches.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) MagicItemRegistry.refreshGlint(sp);
    }

    @SubscribeEvent
    public static void onPickup(PlayerEvent.ItemPickupEvent e) {
        // Only pickups of magic items trigger a refresh, so ordinary pickups skip the glint work.
        if (e.getEntity() instanceof ServerPlayer sp
                && MagicItemRegistry.magicItemIdOf(e.getStack()) != null)
            MagicItemRegistry.refreshGlint(sp);
    }

    @SubscribeEvent
    public static void onCharacterSwitched(CharacterSwitchedEvent e) {
        MagicItemRegistry.refreshGlint(e.getPlayer());
    }
}
