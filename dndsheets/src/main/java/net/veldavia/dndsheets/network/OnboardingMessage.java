package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.FxPrefs;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.onboarding.Onboarding;
import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Onboarding traffic in both directions over one message type. The server
 * sends SYNC and SERVER_MODS to the client; the client sends MARK /
 * DISMISS_WELCOME / OPEN_WELCOME / RESET / FX_LEVEL. The payload is a
 * bounded UTF string.
 */
public class OnboardingMessage {

  public enum Action {
    /**
     * Both ends decode this enum from the wire, so client and server must agree on its constants.
     */
    SYNC, MARK, DISMISS_WELCOME, OPEN_WELCOME, RESET, FX_LEVEL, SERVER_MODS
  }

  final Action action;
  final String payload;
  final boolean isDm;

  public OnboardingMessage(Action action, String payload, boolean isDm) {
    this.action = action;
    this.payload = payload;
    this.isDm = isDm;
  }

  /** Server to client: push the onboarding state as JSON, with the player's DM flag. */
  public static OnboardingMessage sync(String json, boolean isDm) {
    return new OnboardingMessage(Action.SYNC, json, isDm);
  }

  /** Client to server: a user-intent action (no DM flag needed from the client). */
  public static OnboardingMessage toServer(Action action, String payload) {
    // The client always sends false. The server branch of handler never reads isDm.
    return new OnboardingMessage(action, payload, false);
  }

  public OnboardingMessage(FriendlyByteBuf buf) {
    this.action = buf.m_130066_(Action.class);
    // The 8192-character payload cap applies in both directions and must match buffer.
    this.payload = buf.m_130136_(8192);
    this.isDm = buf.readBoolean();
  }

  public static void buffer(OnboardingMessage message, FriendlyByteBuf buf) {
    buf.m_130068_(message.action);
    buf.m_130072_(message.payload, 8192);
    buf.writeBoolean(message.isDm);
  }

  public static void handler(OnboardingMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // SYNC and SERVER_MODS are handled on the client and return early. Every other action goes to
    // the server branch.
    if (message.action == Action.SYNC) {
      NetworkUtil.handleOnClient(context, () -> OnboardingClient.apply(message.payload, message.isDm));
      return;
    }
    if (message.action == Action.SERVER_MODS) {
      NetworkUtil.handleOnClient(context, () -> OnboardingClient.serverMods(message.payload));
      return;
    }
    NetworkUtil.handleOnServer(context, () -> {
      ServerPlayer player = context.getSender();
      if (player == null) {
        return;
      }
      switch (message.action) {
        case MARK -> {
          // The client only proposes marks; the server keeps only the
          // milestones a client is allowed to report.
          if (OnboardingMilestones.clientMarkable(message.payload)) {
            Onboarding.mark(player, message.payload);
          } else {
            DndsheetsMod.LOGGER.debug(
                "Ignored onboarding MARK for '{}' from {}", message.payload,
                player.m_36316_().getName());
          }
          // The state is synced back even when a mark is ignored, so the client's view matches the
          // server's.
          Onboarding.sync(player);
        }
        case DISMISS_WELCOME -> Onboarding.dismissWelcome(player);
        case OPEN_WELCOME -> Onboarding.openWelcome(player);
        case RESET -> Onboarding.reset(player);
        // The payload goes to FxPrefs unchanged, stored against the sending player.
        case FX_LEVEL -> FxPrefs.set(player.m_20148_(), message.payload);
        // SYNC and SERVER_MODS returned earlier, so they never reach this switch.
        default -> { }
      }
    });
  }
}
