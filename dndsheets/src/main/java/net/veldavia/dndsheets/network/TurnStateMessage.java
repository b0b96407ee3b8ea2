/*
 * Sends the combat turn order to the client HUD as a list of RosterRow records, each with a nested
 * list of condition strings. The client passes the decoded list straight to TurnHudState.apply,
 * and an empty list signals that combat has ended.
 */
package net.veldavia.dndsheets.network;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.client.TurnHudState;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the turn order for the combat HUD, in turn order. An empty roster means the
 * combat is over.
 */
public class TurnStateMessage {

  /** One combatant: its name, HP, whether it is down, its initiative and its conditions. */
  public record RosterRow(int entityId, String name, int currentHp, int maxHp, boolean defeated, int initiative,
                          List<String> conditions) {
  }

  final List<RosterRow> rows;

  public TurnStateMessage(List<RosterRow> rows) {
    this.rows = rows;
  }

  public TurnStateMessage(FriendlyByteBuf buf) {
    // Reads fields in the order buffer writes them: entityId, name, currentHp, maxHp, defeated,
    // initiative, conditions. A change to one method must be made in the other.
    this.rows = buf.m_236845_(b -> new RosterRow(b.m_130242_(), b.m_130277_(), b.readInt(), b.readInt(),
        b.readBoolean(), b.readInt(), b.m_236845_(FriendlyByteBuf::m_130277_)));
  }

  public static void buffer(TurnStateMessage message, FriendlyByteBuf buf) {
    buf.m_236828_(message.rows, (b, row) -> {
      // entityId is written with m_130130_ and read with m_130242_, while the HP and initiative
      // fields use writeInt and readInt; the pairs must stay matched.
      b.m_130130_(row.entityId());
      b.m_130070_(row.name());
      b.writeInt(row.currentHp());
      b.writeInt(row.maxHp());
      b.writeBoolean(row.defeated());
      b.writeInt(row.initiative());
      b.m_236828_(row.conditions(), FriendlyByteBuf::m_130070_);
    });
  }

  public static void handler(TurnStateMessage message, Supplier<NetworkEvent.Context> ctx) {
    // Rows are applied in the order received, which is the turn order the HUD gets.
    NetworkUtil.handleOnClient(ctx.get(), () -> TurnHudState.apply(message.rows));
  }
}
