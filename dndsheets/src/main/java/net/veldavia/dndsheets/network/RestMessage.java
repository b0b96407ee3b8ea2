/*
 * Runs one party rest vote at a time on the server, with its state kept in static fields shared by
 * every call. propose fills voters with the proposer and every other online player and sends each
 * of the others an ASK. vote records a yes, or ends the vote on a no. After each yes,
 * decideIfAllAccepted checks whether accepted covers all voters and, if so, applies
 * SheetOps.longRest to every voter still online. finish sends CLOSE to the online voters and
 * empties both sets, which is what lets a new proposal start.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetOps;
import net.veldavia.dndsheets.client.gui.RestVoteScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The party's rest vote, both ways. A player proposes a rest (PROPOSE); every other player online
 * is asked (ASK, which opens {@link RestVoteScreen}) and answers (VOTE). When all accept, each
 * voter's sheet takes the rest; when one rejects, everyone is told and the prompts close (CLOSE).
 */
public class RestMessage {

  /**
   * PROPOSE and VOTE go from client to server; ASK and CLOSE go from server to client.
   */
  public enum Action { PROPOSE, ASK, VOTE, CLOSE }

  final Action action;
  /** The rest type, the suffix of {@code gui.dndsheets.rest_type.<type>}. */
  final String type;
  /** ASK: the proposer's name. */
  final String name;
  /** VOTE: the answer. */
  final boolean accept;

  /**
   * Every action carries all four fields, with unused ones set to "" or false, so the buffer
   * layout is the same for all actions.
   */
  RestMessage(Action action, String type, String name, boolean accept) {
    this.action = action;
    this.type = type;
    this.name = name;
    this.accept = accept;
  }

  /** Client to server: propose a rest of this type to the party. */
  public static RestMessage propose(String type) {
    return new RestMessage(Action.PROPOSE, type, "", false);
  }

  /** Client to server: this player's answer to the running vote. */
  public static RestMessage voteResponse(boolean accept) {
    return new RestMessage(Action.VOTE, "", "", accept);
  }

  public RestMessage(FriendlyByteBuf buf) {
    // Reads in the order buffer writes: action, type, name, accept.
    this(buf.m_130066_(Action.class), buf.m_130277_(), buf.m_130277_(), buf.readBoolean());
  }

  public static void buffer(RestMessage message, FriendlyByteBuf buf) {
    buf.m_130068_(message.action);
    buf.m_130070_(message.type);
    buf.m_130070_(message.name);
    buf.writeBoolean(message.accept);
  }

  public static void handler(RestMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    switch (message.action) {
      // The side is chosen from the action before the context is used; PROPOSE and VOTE both fall
      // to the default branch and run on the server.
      case ASK -> NetworkUtil.handleOnClient(context, () -> RestVoteScreen.open(message.name, message.type));
      case CLOSE -> NetworkUtil.handleOnClient(context, RestVoteScreen::close);
      default -> NetworkUtil.handleOnServer(context, () -> {
        ServerPlayer player = context.getSender();
        if (player == null) return;
        if (message.action == Action.PROPOSE) {
          propose(player, message.type);
        } else {
          vote(player, message.accept);
        }
      });
    }
  }

  // ---- the running vote (server) -------------------------------------------------------

  /** Everyone in the vote, the proposer first; empty when no vote runs. */
  private static final Set<UUID> voters = new HashSet<>();
  /**
   * Only holds members of voters who said yes; the proposer is counted as yes from the start.
   */
  private static final Set<UUID> accepted = new HashSet<>();
  /**
   * Holds the running vote's type for the "taken" message; finish does not reset it, but it is
   * only read while a vote runs.
   */
  private static String runningType = "";

  private static void propose(ServerPlayer proposer, String type) {
    MinecraftServer server = proposer.m_20194_();
    // A non-empty voters set means a vote is open; a second proposal gets a red chat line sent to
    // its proposer alone.
    if (!voters.isEmpty()) {
      proposer.m_213846_(Component.m_237115_("chat.dndsheets.rest.already").m_130940_(ChatFormatting.RED));
      return;
    }
    runningType = type;
    voters.add(proposer.m_20148_());
    accepted.add(proposer.m_20148_());
    tellAll(server, Component.m_237110_("chat.dndsheets.rest.proposed", proposer.m_7755_().getString(),
        Component.m_237115_("gui.dndsheets.rest_type." + type)));
    // Only players online at this moment become voters and get an ASK; anyone who joins later is
    // outside the vote.
    for (ServerPlayer other : server.m_6846_().m_11314_()) {
      if (other == proposer) continue;
      voters.add(other.m_20148_());
      DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> other),
          new RestMessage(Action.ASK, type, proposer.m_7755_().getString(), false));
    }
    // Alone, the proposer's own yes is everyone's.
    decideIfAllAccepted(server);
  }

  private static void vote(ServerPlayer player, boolean accept) {
    UUID id = player.m_20148_();
    // Ignores votes from players outside the vote and repeat votes from those who already said
    // yes, so a no after a yes changes nothing.
    if (!voters.contains(id) || accepted.contains(id)) return;
    MinecraftServer server = player.m_20194_();
    // One no ends the vote for everyone; no sheet is touched.
    if (!accept) {
      tellAll(server, Component.m_237110_("chat.dndsheets.rest.rejected", player.m_7755_().getString())
          .m_130940_(ChatFormatting.RED));
      finish(server);
      return;
    }
    accepted.add(id);
    decideIfAllAccepted(server);
  }

  private static void decideIfAllAccepted(MinecraftServer server) {
    // For example, voters {A, B, C} with accepted {A, B} returns here; once C says yes,
    // containsAll holds and the rest is applied.
    if (!accepted.containsAll(voters)) return;
    for (UUID id : voters) {
      ServerPlayer p = server.m_6846_().m_11259_(id);
      // A voter who has gone offline is skipped, and that sheet is left unchanged.
      if (p == null) continue;
      JsonObject sheet = SheetOps.sheet(p);
      SheetOps.longRest(sheet);
      SheetOps.commit(p, sheet);
    }
    tellAll(server, Component.m_237110_("chat.dndsheets.rest.taken",
        Component.m_237115_("gui.dndsheets.rest_type." + runningType)).m_130940_(ChatFormatting.GREEN));
    finish(server);
  }

  /** Ends the vote: the prompts still open close. */
  private static void finish(MinecraftServer server) {
    // CLOSE goes to every online voter, including the proposer and those who already answered.
    for (UUID id : voters) {
      ServerPlayer p = server.m_6846_().m_11259_(id);
      if (p != null) {
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p),
            new RestMessage(Action.CLOSE, "", "", false));
      }
    }
    // Clearing voters is what lets the check in propose accept the next proposal.
    voters.clear();
    accepted.clear();
  }

  private static void tellAll(MinecraftServer server, Component message) {
    server.m_6846_().m_240416_(message, false);
  }
}
