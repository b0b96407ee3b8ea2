/*
 * Tells a client to open one of three screens. The handler acts only when the message arrives at a
 * client, and switches on the action there. MODS_OPEN and ONBOARDING_OPEN call the screens' static
 * open methods, while COMPENDIUM_OPEN builds a new SpellBrowserScreen and passes it to m_91152_.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.client.gui.ModsCheckScreen;
import net.veldavia.dndsheets.client.gui.SpellBrowserScreen;
import net.veldavia.dndsheets.client.gui.WelcomeScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: open one of the mod's screens on the player's client.
 */
public class ScreenActionMessage {

  public enum Action {
    COMPENDIUM_OPEN, MODS_OPEN, ONBOARDING_OPEN
  }

  final Action action;

  public ScreenActionMessage(Action action) {
    this.action = action;
  }

  public ScreenActionMessage(FriendlyByteBuf buf) {
    // The action is the whole message, read as buffer writes it.
    this.action = buf.m_130066_(Action.class);
  }

  public static void buffer(ScreenActionMessage message, FriendlyByteBuf buf) {
    buf.m_130068_(message.action);
  }

  public static void handler(ScreenActionMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkUtil.handleOnClient(ctx.get(), () -> {
      switch (message.action) {
        case MODS_OPEN -> ModsCheckScreen.open();
        case ONBOARDING_OPEN -> WelcomeScreen.open();
        // A new SpellBrowserScreen is built for every message of this action.
        case COMPENDIUM_OPEN -> Minecraft.m_91087_().m_91152_(new SpellBrowserScreen());
      }
    });
  }
}
