/*
 * Asks the server to roll one roll from the sender's sheet: three ints pick the roll and a flag
 * marks it private. On the server, the sender, its m_20149_ value and those four fields go to
 * RollAnnouncerProcedure.execute. The client chooses only which roll; the sheet itself is read on
 * the server.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.procedures.RollAnnouncerProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: a roll button of the sheet was pressed; the server rolls that roll of the
 * sender's sheet, for the sender alone when private.
 */
public class SheetRollButtonMessage {
  /**
   * category, index and subIndex are not range-checked here; RollAnnouncerProcedure.execute
   * receives them exactly as sent.
   */
  final int category;
  final int index;
  final int subIndex;
  final boolean privateRoll;

  public SheetRollButtonMessage(int category, int index, int subIndex, boolean privateRoll) {
    this.category = category;
    this.index = index;
    this.subIndex = subIndex;
    this.privateRoll = privateRoll;
  }

  public SheetRollButtonMessage(FriendlyByteBuf buf) {
    // Reads in the order buffer writes: category, index, subIndex, privateRoll.
    this(buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean());
  }

  public static void buffer(SheetRollButtonMessage message, FriendlyByteBuf buf) {
    buf.writeInt(message.category);
    buf.writeInt(message.index);
    buf.writeInt(message.subIndex);
    buf.writeBoolean(message.privateRoll);
  }

  public static void handler(SheetRollButtonMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    NetworkUtil.handleOnServer(context, () -> {
      ServerPlayer sender = context.getSender();
      if (sender != null) RollAnnouncerProcedure.execute(sender, sender.m_20149_(), message.category,
          message.index, message.subIndex, message.privateRoll);
    });
  }
}
