package net.veldavia.dndsheets.client;

import net.veldavia.dndsheets.ClientConfig;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.OnboardingMessage;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Tells the server the client's effects level: on joining, and again whenever
 * the client config is reloaded. Sent only while connected.
 */
public final class FxLevelSync {

    private FxLevelSync() {
    }

    /** Sends the current level by name. */
    static void send() {
        // A config reload can happen while disconnected. Nothing is queued then, since joining
        // sends the current level anyway.
        if (Minecraft.m_91087_().m_91403_() == null) {
            return; // not connected
        }
        DndsheetsMod.PACKET_HANDLER.sendToServer(OnboardingMessage.toServer(
                OnboardingMessage.Action.FX_LEVEL, ClientConfig.fxLevel().name()));
    }

    /** On the game bus: announce on join... */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "dndsheets")
    public static final class Game {
        @SubscribeEvent
        public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
            send();
        }
    }

    /** ...and again whenever the client config is reloaded. */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD, modid = "dndsheets")
    public static final class Config {
        @SubscribeEvent
        public static void onReload(ModConfigEvent.Reloading event) {
            // Only a reload of the client config triggers a send.
            if (event.getConfig().getSpec() == ClientConfig.SPEC) {
                send();
            }
        }
    }
}
