/*
 * Carries one action string from client to server, where the handler passes it to the matching
 * TurnManager call on the level obtained from the DM; an unrecognized or differently cased string
 * does nothing.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.CombatFx;
import net.veldavia.dndsheets.TurnManager;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkEvent;

/**
 * DM-only turn control. {@code action} is one of:
 * start | next | back | cancel | end. The handler runs only for a DM and
 * then performs the matching {@link TurnManager} action server-side.
 */
public class TurnControlMessage {

    String action;

    public TurnControlMessage(String action) { this.action = action; }

    /**
     * Reads back the single string that buffer writes, so both must keep the same field order.
     */
    public TurnControlMessage(FriendlyByteBuf friendlyByteBuf) {
        action = friendlyByteBuf.m_130277_();
    }

    public static void buffer(TurnControlMessage msg, FriendlyByteBuf friendlyByteBuf) {
        friendlyByteBuf.m_130070_(msg.action);
    }

    public static void handler(TurnControlMessage msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkUtil.handleOnServerAsDm(contextSupplier.get(), dm -> {
            ServerLevel lvl = dm.m_284548_();
            switch (msg.action) {
                // Marks the combat_started onboarding step only when startAt returns a value above
                // zero.
                case "start" -> { if (TurnManager.startAt(lvl, dm.m_20182_(), 30.0) > 0) Onboarding.mark(dm, "combat_started"); }
                case "next" -> TurnManager.next(lvl);
                // Only when previous returns false does the DM get the back_none action-bar
                // notice.
                case "back" -> { if (!TurnManager.previous(lvl)) CombatFx.actionBar(dm, net.minecraft.network.chat.Component.m_237115_("chat.dndsheets.turn.back_none")); }
                case "cancel" -> TurnManager.cancel(lvl);
                case "end" -> TurnManager.end(lvl);
                default -> {}
            }
        });
    }
}
