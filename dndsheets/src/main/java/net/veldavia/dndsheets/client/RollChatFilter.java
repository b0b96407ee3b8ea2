package net.veldavia.dndsheets.client;

import net.veldavia.dndsheets.ChatFeedback;
import net.veldavia.dndsheets.ClientConfig;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Cancels roll messages in system chat that the player's roll-chat setting says should not be shown.
@SuppressWarnings("unused") // reflectively wired to the client event bus
@Mod.EventBusSubscriber(modid = "dndsheets", value = Dist.CLIENT)
public final class RollChatFilter {

    private RollChatFilter() {}

    @SubscribeEvent
    public static void onSystemChat(ClientChatReceivedEvent.System event) {
        // Action-bar overlays are left alone, and with no local player there is no UUID to compare
        // roll owners against.
        if (event.isOverlay() || Minecraft.m_91087_().f_91074_ == null) return;
        // Roll metadata travels as a chat insertion tagged "dndmeta:".
        ChatFeedback.Meta meta = ChatFeedback.parseMeta(ChatFeedback.findInsertion(event.getMessage(), "dndmeta:"));
        // Hidden rolls are cancelled, so they never reach the chat log.
        if (!ChatFeedback.visible(ClientConfig.rollChat(), meta, Minecraft.m_91087_().f_91074_.m_20148_().toString())) {
            event.setCanceled(true);
        }
    }
}
