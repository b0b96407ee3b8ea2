/*
 * Client-to-server creature action: an entity id, an action id and a string argument. The wire
 * limit `MAX_ARG_CHARS` applies to every action, and the server then applies the tighter
 * per-action rule in `argFits`. Before `CreatureActions.choose` runs, the handler rejects an
 * argument that does not fit, and any `NO_ENTITY` request other than `dm.spawn_ally`, by sending
 * the player a red "unavailable" notice.
 */
package net.veldavia.dndsheets.network;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.veldavia.dndsheets.CreatureActions;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: a creature menu choice by entity id, with a bounded
 * string argument. {@code talk.save} may carry a larger argument than other
 * actions.
 */
public class CreatureActionMessage {
  /** Wire limit for the argument string. */
  public static final int MAX_ARG_CHARS = 30_000;
  /**
   * For `talk.save` the limit is counted in UTF-8 bytes: 15,000 two-byte characters (30,000 bytes)
   * pass, while 15,001 fail.
   */
  public static final int MAX_ARG_BYTES = 30_000;
  /**
   * Every action except `talk.save` is limited by character count: 512 passes and 513 fails.
   */
  public static final int MAX_SHORT_ARG = 512;
  /**
   * Accepted only for `dm.spawn_ally`. Any other action with this id is refused in `handler`.
   */
  public static final int NO_ENTITY = -1;

  final int entityId;
  final String actionId;
  final String arg;

  public CreatureActionMessage(int entityId, String actionId, String arg) {
    this.entityId = entityId;
    this.actionId = actionId;
    // A null argument is stored as "" so that `buffer` can write it.
    this.arg = arg == null ? "" : arg;
  }

  public CreatureActionMessage(FriendlyByteBuf buf) {
    this.entityId = buf.m_130242_();
    this.actionId = buf.m_130136_(64);
    this.arg = buf.m_130136_(MAX_ARG_CHARS);
  }

  public static void buffer(CreatureActionMessage message, FriendlyByteBuf buf) {
    buf.m_130130_(message.entityId);
    buf.m_130072_(message.actionId, 64);
    buf.m_130072_(message.arg, MAX_ARG_CHARS);
  }

  public static boolean argFits(String actionId, String arg) {
    // A null argument counts as fitting.
    if (arg == null) return true;
    if ("talk.save".equals(actionId)) {
      return arg.getBytes(StandardCharsets.UTF_8).length <= MAX_ARG_BYTES;
    }
    return arg.length() <= MAX_SHORT_ARG;
  }

  public static void handler(CreatureActionMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    NetworkUtil.handleOnServer(context, () -> {
      ServerPlayer player = context.getSender();
      // With no sending player, there is nobody to reply to, so the request is dropped silently.
      if (player == null) {
        return;
      }
      // Checked after decoding because the wire limit alone would let any action carry up to
      // 30,000 characters.
      if (!argFits(message.actionId, message.arg)
          || (message.entityId == NO_ENTITY
              && !"dm.spawn_ally".equals(message.actionId))) {
        player.m_213846_(Component.m_237115_("chat.dndsheets.creature.unavailable")
            .m_130940_(ChatFormatting.RED));
        return;
      }
      CreatureActions.choose(player, message.entityId, message.actionId, message.arg);
    });
  }
}
