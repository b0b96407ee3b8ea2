/*
 * Sends one creature's context menu from server to client, and the client handler opens
 * `CreatureActionScreen` with it. Each entry travels as seven fields in a fixed order shared by
 * `buffer` and the reading constructor. The nullable `disabledReason` is sent as a flag followed
 * by a component that is always written (empty when there is no reason), so decoding stays
 * aligned, and a false flag turns it back into null.
 */
package net.veldavia.dndsheets.network;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.CreatureActions;
import net.veldavia.dndsheets.client.gui.CreatureActionScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the context menu for one creature. Unavailable entries
 * are sent along with a disabled reason.
 */
public class CreatureMenuMessage {
  final int entityId;
  final Component title;
  final List<CreatureActions.Entry> entries;

  public CreatureMenuMessage(int entityId, Component title,
                             List<CreatureActions.Entry> entries) {
    this.entityId = entityId;
    this.title = title;
    this.entries = entries;
  }

  public CreatureMenuMessage(FriendlyByteBuf buf) {
    this.entityId = buf.m_130242_();
    this.title = buf.m_130238_();
    // The field order here must match the entry lambda in `buffer` exactly.
    this.entries = buf.m_236845_(b -> {
      String id = b.m_130136_(64);
      Component label = b.m_130238_();
      String cost = b.m_130136_(64);
      boolean disabled = b.readBoolean();
      // Read even for enabled entries, because `buffer` always writes a component at this
      // position.
      Component reason = b.m_130238_();
      String hit = b.m_130136_(64);
      boolean confirm = b.readBoolean();
      // An enabled entry gets a null reason, discarding the empty component that was read.
      return new CreatureActions.Entry(id, label, cost,
          disabled ? reason : null, hit, confirm);
    });
  }

  public static void buffer(CreatureMenuMessage message, FriendlyByteBuf buf) {
    buf.m_130130_(message.entityId);
    buf.m_130083_(message.title);
    buf.m_236828_(message.entries, (b, e) -> {
      b.m_130072_(e.id(), 64);
      b.m_130083_(e.label());
      b.m_130072_(e.cost(), 64);
      b.writeBoolean(e.disabledReason() != null);
      // Writes an empty component when there is no reason, which keeps the reader's position
      // correct.
      b.m_130083_(e.disabledReason() != null ? e.disabledReason() : Component.m_237119_());
      b.m_130072_(e.hitText(), 64);
      b.writeBoolean(e.confirm());
    });
  }

  public static void handler(CreatureMenuMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkUtil.handleOnClient(ctx.get(),
        () -> CreatureActionScreen.open(message.entityId, message.title, message.entries));
  }
}
