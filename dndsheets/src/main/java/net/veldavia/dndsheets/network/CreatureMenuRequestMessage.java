package net.veldavia.dndsheets.network;

import java.util.function.Supplier;

import net.veldavia.dndsheets.CreatureActions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: "I want the context menu for this entity." The server
 * sends the menu only if the target is alive, not the player, within
 * {@link #MAX_DISTANCE} and in line of sight.
 */
public class CreatureMenuRequestMessage {

  public static final double MAX_DISTANCE = 32.0;

  final int entityId;

  public CreatureMenuRequestMessage(int entityId) {
    this.entityId = entityId;
  }

  public CreatureMenuRequestMessage(FriendlyByteBuf buf) {
    this.entityId = buf.m_130242_();
  }

  public static void buffer(CreatureMenuRequestMessage message, FriendlyByteBuf buf) {
    buf.m_130130_(message.entityId);
  }

  public static void handler(CreatureMenuRequestMessage message,
                             Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    NetworkUtil.handleOnServer(context, () -> {
      ServerPlayer player = context.getSender();
      if (player == null) return;
      var level = player.m_9236_();
      Entity entity = level.m_6815_(message.entityId);
      // A missing, dead or too-distant target, or the player's own id, gets no reply at all.
      if (entity == null || !entity.m_6084_() || entity == player
          || entity.m_20270_(player) > MAX_DISTANCE) {
        return;
      }
      // The line-of-sight test runs only after the cheaper checks have passed. A failure is also
      // silent.
      if (!player.m_142582_(entity)) return;
      CreatureActions.openMenu(player, entity);
    });
  }
}
