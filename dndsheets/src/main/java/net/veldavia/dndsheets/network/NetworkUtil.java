/*
 * Wraps Forge's packet context so each handler states which side it serves. Work is queued with
 * enqueueWork to run on that side's main thread rather than on the network thread. Every helper
 * marks the packet handled even when it skips the work, so a packet on the wrong side is simply
 * consumed. handleOnServerAsDm adds a sender check with DndsheetsMod.canActAsDm inside the queued
 * work.
 */
package net.veldavia.dndsheets.network;

import java.util.function.Consumer;

import net.veldavia.dndsheets.DndsheetsMod;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * How messages run their work: on the receiving side's main thread, and only on the side a message
 * is meant for. A packet that arrives on the other side is dropped.
 */
public final class NetworkUtil {

  private NetworkUtil() {}

  /** Runs {@code work} on the server thread when the packet arrived at the server. */
  public static void handleOnServer(NetworkEvent.Context context, Runnable work) {
    if (context.getDirection().getReceptionSide().isServer()) {
      context.enqueueWork(work);
    }
    // Set whether or not the work was queued; a message that calls both helpers is marked twice.
    context.setPacketHandled(true);
  }

  /** Runs {@code work} on the client thread when the packet arrived at the client. */
  public static void handleOnClient(NetworkEvent.Context context, Runnable work) {
    if (context.getDirection().getReceptionSide().isClient()) {
      context.enqueueWork(work);
    }
    context.setPacketHandled(true);
  }

  /** Like {@link #handleOnServer}, for messages only a DM may send: others change nothing. */
  public static void handleOnServerAsDm(NetworkEvent.Context context, Consumer<ServerPlayer> work) {
    handleOnServer(context, () -> {
      ServerPlayer sender = context.getSender();
      // The check runs on the server thread when the work runs; a null sender also drops the work.
      if (sender != null && DndsheetsMod.canActAsDm(sender)) {
        work.accept(sender);
      }
    });
  }
}
