package net.veldavia.dndsheets.network;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.client.gui.MonsterBindListScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * Two roles by {@link #monsterId}:
 *
 * <p>Server to client with an empty {@code monsterId}: the loaded monster
 * ids for this entity, carried in {@link #ids}.
 *
 * <p>Client to server with an id (DM only): bind that stat block to the
 * entity, unless it is a player.</p>
 */
public class MonsterBindMessage {
  final int entityId;
  final String monsterId;
  final List<String> ids;

  /** Client to server: bind these stats to the entity. */
  public MonsterBindMessage(int entityId, String monsterId) {
    this(entityId, monsterId, List.of());
  }

  /** Server to client: here are the loaded monster ids. */
  public MonsterBindMessage(int entityId, List<String> ids) {
    // The empty monsterId set here is what sends the handler down the client path.
    this(entityId, "", ids);
  }

  private MonsterBindMessage(int entityId, String monsterId, List<String> ids) {
    this.entityId = entityId;
    this.monsterId = monsterId;
    this.ids = ids;
  }

  public MonsterBindMessage(FriendlyByteBuf buf) {
    // Here the entity id is a plain int, unlike in the other messages. Reader and writer must
    // agree.
    this.entityId = buf.readInt();
    this.monsterId = buf.m_130277_();
    this.ids = buf.m_236845_(b -> b.m_130277_());
  }

  public static void buffer(MonsterBindMessage message, FriendlyByteBuf buf) {
    buf.writeInt(message.entityId);
    buf.m_130070_(message.monsterId);
    buf.m_236828_(message.ids, (b, id) -> b.m_130070_(id));
  }

  public static void handler(MonsterBindMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // The direction is chosen by the content, not the side. An empty monsterId is always treated
    // as the list reply, so a bind request must carry a non-empty id.
    if (message.monsterId.isEmpty()) {
      NetworkUtil.handleOnClient(context, () -> MonsterBindListScreen.open(message.entityId,
          message.ids));
      return;
    }
    NetworkUtil.handleOnServerAsDm(context, dm -> {
      Level level = dm.m_9236_();
      // The entity lookup below needs the server-side level.
      if (!(level instanceof ServerLevel serverLevel)) {
        return;
      }
      Entity target = serverLevel.m_6815_(message.entityId);
      // Players can never be bound. A missing entity or an unknown monster id is dropped without
      // telling the DM.
      if (target == null || target instanceof Player) {
        return;
      }
      MonsterRegistry.MonsterStatBlock block = MonsterRegistry.get(message.monsterId);
      if (block == null) {
        return;
      }
      // Confirmation is sent only after the stat block has been applied.
      MonsterRegistry.applyStatBlock(target, block);
      dm.m_213846_(Component.m_237110_("chat.dndsheets.monster.bound",
              target.m_7755_().getString(), message.monsterId)
          .m_130940_(ChatFormatting.GREEN));
    });
  }
}
