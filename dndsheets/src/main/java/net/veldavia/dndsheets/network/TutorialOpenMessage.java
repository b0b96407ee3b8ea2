/*
 * Carries one flag from server to client and, on arrival, opens the guide at the DM entry when the
 * flag is set or at the player entry otherwise. The byte-buffer constructor and buffer must stay
 * mirror images, with one boolean written and one read, or the message decodes wrongly.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.compat.PatchouliCompat;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: open the guide at the entry for the player's role.
 */
public class TutorialOpenMessage {

  /** Where a player's guide starts. */
  public static final String PLAYER_ENTRY = "dndsheets:first_steps/getting_started";
  /** Where a DM's guide starts. */
  public static final String DM_ENTRY = "dndsheets:dm/panel";

  final boolean canActAsDm;

  public TutorialOpenMessage(boolean canActAsDm) {
    this.canActAsDm = canActAsDm;
  }

  public TutorialOpenMessage(FriendlyByteBuf buf) {
    this.canActAsDm = buf.readBoolean();
  }

  public static void buffer(TutorialOpenMessage message, FriendlyByteBuf buf) {
    buf.writeBoolean(message.canActAsDm);
  }

  public static void handler(TutorialOpenMessage message, Supplier<NetworkEvent.Context> ctx) {
    // The entry is chosen on the client from the received flag alone, so the server decides which
    // guide a player gets.
    NetworkUtil.handleOnClient(ctx.get(),
        () -> PatchouliCompat.openEntry(message.canActAsDm ? DM_ENTRY : PLAYER_ENTRY));
  }
}
