package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.SpellRegistry;
import net.veldavia.dndsheets.SpellSlots;
import net.veldavia.dndsheets.StaffSpells;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: server-authoritative state change for a held configurable arcane staff
 * or summon card.
 *
 * <p>The server decides which spells the staff can choose (derived from the
 * sheet) and stores the currently active one on the item. The client sends
 * only an intent — ADD / REMOVE / NEXT / PREV with the spell id (only
 * meaningful for ADD and REMOVE). The server validates it and updates the
 * item.
 *
 * <p>The sheet's order is used only so NEXT/PREV cycle through the player's
 * prepared list.
 */
public class StaffBindMessage {

    String spellId;
    Action action;

    public enum Action { ADD, REMOVE, NEXT, PREV }

    public StaffBindMessage(String spellId, Action action) {
        this.spellId = spellId;
        this.action = action;
    }

    /**
     * Reads the fields in the same order buffer writes them (spell id, then action), so the two
     * methods must change together.
     */
    public StaffBindMessage(FriendlyByteBuf friendlyByteBuf) {
        spellId = friendlyByteBuf.m_130277_();
        action = friendlyByteBuf.m_130066_(Action.class);
    }

    public static void buffer(StaffBindMessage msg, FriendlyByteBuf friendlyByteBuf) {
        friendlyByteBuf.m_130070_(msg.spellId);
        friendlyByteBuf.m_130068_(msg.action);
    }

    /**
     * Handle summon-card slot management. ADD appends + activates (refused
     * when the card is full), REMOVE drops from the list, NEXT/PREV cycle
     * through the monsters stored on the card.
     */
    private static void handleCard(StaffBindMessage msg, ServerPlayer player,
                                   net.minecraft.world.item.ItemStack stack) {
        String activeId = null;
        switch (msg.action) {
            case ADD -> {
                // Unknown monster ids are dropped silently before the card is touched.
                if (MonsterRegistry.get(msg.spellId) == null) return;
                // A refused add leaves the card as it was and only tells the player in red.
                if (!MonsterRegistry.cardAdd(stack, msg.spellId)) {
                    player.m_213846_(
                            net.minecraft.network.chat.Component.m_237110_(
                                    "chat.dndsheets.card.full", 9)
                                    .m_130940_(net.minecraft.ChatFormatting.RED));
                    return;
                }
                activeId = msg.spellId;
            }
            case REMOVE -> {
                if (!MonsterRegistry.cardRemove(stack, msg.spellId)) return;
                // After a removal the active monster is whatever the card now reports. Null means
                // the card is empty, so it gets the blank name and no action-bar line.
                activeId = MonsterRegistry.monsterSpawnIdOf(stack);
                if (activeId == null) {
                    stack.m_41714_(net.minecraft.network.chat.Component.m_237115_(
                            "chat.dndsheets.monster.card_blank"));
                    return;
                }
            }
            case NEXT -> activeId = MonsterRegistry.cardCycle(stack, 1);
            case PREV -> activeId = MonsterRegistry.cardCycle(stack, -1);
        }
        // Cycling can yield null, or an id the registry no longer knows. Either way nothing is
        // renamed or shown.
        MonsterRegistry.MonsterStatBlock block = activeId == null ? null : MonsterRegistry.get(activeId);
        if (block == null) return;
        net.minecraft.network.chat.Component name = ContentNames.of(block.name());
        stack.m_41714_(net.minecraft.network.chat.Component.m_237110_(
                "chat.dndsheets.monster.summon_card_name", name));
        java.util.List<String> monsters = MonsterRegistry.cardMonsters(stack);
        // Position is shown 1-based. An id missing from the list would show as 0.
        int idx = monsters.indexOf(activeId);
        player.m_5661_(
                net.minecraft.network.chat.Component.m_237110_(
                        "chat.dndsheets.staff.active", name, idx + 1, monsters.size())
                        .m_130940_(net.minecraft.ChatFormatting.GREEN), true);
    }

    public static void handler(StaffBindMessage msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        NetworkUtil.handleOnServer(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            // A packet without a sender player is ignored.
            if (player == null) return;

            net.minecraft.world.item.ItemStack held = player.m_21205_();

            // Cards are checked first, so an item that passes both checks is handled as a card.
            if (MonsterRegistry.isConfigurableCard(held)) {
                handleCard(msg, player, held);
                return;
            }

            if (!SpellRegistry.isConfigurableStaff(held)) return;

            com.google.gson.JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
            java.util.List<String> have = StaffSpells.of(sheet);

            // Server is source of truth. Resolve the next/previous active
            // locally from the player's prepared list, write to item, and
            // emit an action-bar message so the player knows which spell
            // is now bound. Style: GREEN on success, RED on error.
            String newActive = null;
            switch (msg.action) {
                case ADD -> {
                    // The client's id is never trusted. It must be on the sheet's prepared list
                    // and also exist in the registry.
                    if (!have.contains(msg.spellId) || SpellRegistry.get(msg.spellId) == null) {
                        player.m_5661_(
                                net.minecraft.network.chat.Component.m_237115_("chat.dndsheets.staff.not_prepared")
                                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
                        return;
                    }
                    SpellRegistry.staffActivate(held, msg.spellId);
                    newActive = msg.spellId;
                }
                // Staffs have no removable list, so REMOVE gets no reply at all.
                case REMOVE -> { return; } // no-op for staff
                case NEXT -> newActive = SpellRegistry.staffCycle(held, have, 1);
                case PREV -> newActive = SpellRegistry.staffCycle(held, have, -1);
            }
            SpellRegistry.Spell spell = newActive == null ? null : SpellRegistry.get(newActive);
            // Only an empty prepared list earns a message. Any other failed resolve stays silent.
            if (spell == null) {
                if (have.isEmpty()) {
                    player.m_5661_(
                            net.minecraft.network.chat.Component.m_237115_("chat.dndsheets.staff.no_spells")
                                    .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
                }
                return;
            }
            net.minecraft.network.chat.Component name = ContentNames.of(spell.name());
            // Rename the staff item to show which spell is currently bound.
            held.m_41714_(net.minecraft.network.chat.Component.m_237110_(
                    "chat.dndsheets.staff.item_name", name));
            net.minecraft.network.chat.Component line =
                    net.minecraft.network.chat.Component.m_237110_(
                                    "chat.dndsheets.staff.active", name, have.indexOf(newActive) + 1, have.size())
                            .m_130940_(net.minecraft.ChatFormatting.GREEN);
            // Slot hint — soft warning if the active spell isn't backed
            // by a free slot of that level on the player's sheet.
            if (sheet != null && !SpellSlots.hasSlotFor(sheet, spell.level())) {
                line = line.m_6881_()
                        .m_130946_(" ")
                        .m_7220_(net.minecraft.network.chat.Component.m_237115_("chat.dndsheets.staff.no_slots_now")
                                .m_130940_(net.minecraft.ChatFormatting.GOLD));
            }
            player.m_5661_(line, true);
        });
    }
}
