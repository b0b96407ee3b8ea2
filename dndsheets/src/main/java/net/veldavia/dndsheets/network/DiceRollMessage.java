/*
 * Tells the client to show a dice roll in the overlay. The fields are written and read in the same
 * order, then handed to `DiceRollOverlay.show`.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.client.DiceRollOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: show a dice roll in the overlay, with its natural face,
 * total, kind and who rolled it.
 */
public class DiceRollMessage {
  final int natural;
  final int total;
  final int kind;
  final String who;

  public DiceRollMessage(int natural, int total, int kind, String who) {
    this.natural = natural;
    this.total = total;
    this.kind = kind;
    this.who = who;
  }

  public DiceRollMessage(FriendlyByteBuf buf) {
    this.natural = buf.m_130242_();
    // `total` alone uses Netty's `readInt`/`writeInt`, which is a fixed four bytes for any int,
    // negative totals included.
    this.total = buf.readInt();
    this.kind = buf.m_130242_();
    // The same 64 is passed when writing `who`, so the two sides must change together.
    this.who = buf.m_130136_(64);
  }

  public static void buffer(DiceRollMessage message, FriendlyByteBuf buf) {
    buf.m_130130_(message.natural);
    buf.writeInt(message.total);
    buf.m_130130_(message.kind);
    buf.m_130072_(message.who, 64);
  }

  public static void handler(DiceRollMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkUtil.handleOnClient(ctx.get(),
        () -> DiceRollOverlay.show(message.natural, message.total, message.kind, message.who));
  }
}
