/*
 * Carries the state of a player's open conversation from server to client, or a signal to close
 * it, or a request to open the NPC script editor. `buffer` writes the fields in a fixed order and
 * the `FriendlyByteBuf` constructor reads them back in that same order. On the client, `handler`
 * tests `openEditor` first, then the `CLOSE` id, and otherwise shows the conversation screen.
 * `close()` builds the message for the closing case.
 */
package net.veldavia.dndsheets.network;

import java.util.List;
import java.util.function.Supplier;

import net.veldavia.dndsheets.client.gui.ConversationScreen;
import net.veldavia.dndsheets.client.gui.NpcScriptScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the state of the player's open conversation, a signal to
 * close it, or a request to open the NPC script editor with the saved script.
 */
public class ConversationMessage {
  /**
   * Sentinel id. Because `handler` tests `openEditor` first, a message with `openEditor` true and
   * id `-1` still opens the editor, with `-1` as its id.
   */
  public static final int CLOSE = -1;
  /**
   * Passed to both the write and the read of `scriptJson`, so changing it on one side alone
   * desyncs the two.
   */
  public static final int MAX_SCRIPT_CHARS = 30_000;

  /** {@link #CLOSE} ends the conversation UI; anything else is the NPC entity id. */
  public final int npcEntityId;
  public final Component npcName;
  public final String attitude;
  public final List<Component> log;
  public final List<Topic> topics;
  public final boolean waitingDm;
  public final boolean openEditor;
  public final String scriptJson;

  public ConversationMessage(int npcEntityId, Component npcName, String attitude,
                             List<Component> log, List<Topic> topics, boolean waitingDm,
                             boolean openEditor, String scriptJson) {
    this.npcEntityId = npcEntityId;
    this.npcName = npcName;
    this.attitude = attitude;
    this.log = log;
    this.topics = topics;
    this.waitingDm = waitingDm;
    this.openEditor = openEditor;
    // A null script becomes "" so that `buffer` always has a string to write.
    this.scriptJson = scriptJson == null ? "" : scriptJson;
  }

  public static ConversationMessage close() {
    // Only the id matters to `handler` here, since `openEditor` is false. The empty name and lists
    // just satisfy the wire layout.
    return new ConversationMessage(CLOSE, Component.m_237119_(), "", List.of(), List.of(), false, false, "");
  }

  /** A conversation topic the player can pick. */
  public record Topic(String id, Component title) {}

  /**
   * Mirrors `buffer` field by field. Reordering either one without the other misreads every field
   * after the change.
   */
  public ConversationMessage(FriendlyByteBuf buf) {
    this.npcEntityId = buf.m_130242_();
    this.npcName = buf.m_130238_();
    this.attitude = buf.m_130136_(32);
    this.log = buf.m_236845_(b -> b.m_130238_());
    // Each topic is read as its id, with the same 32 used on the write side, followed by its
    // title.
    this.topics = buf.m_236845_(b -> new Topic(b.m_130136_(32), b.m_130238_()));
    this.waitingDm = buf.readBoolean();
    this.openEditor = buf.readBoolean();
    this.scriptJson = buf.m_130136_(MAX_SCRIPT_CHARS);
  }

  public static void buffer(ConversationMessage message, FriendlyByteBuf buf) {
    buf.m_130130_(message.npcEntityId);
    buf.m_130083_(message.npcName);
    buf.m_130072_(message.attitude, 32);
    buf.m_236828_(message.log, (b, line) -> b.m_130083_(line));
    buf.m_236828_(message.topics, (b, topic) -> {
      b.m_130072_(topic.id(), 32);
      b.m_130083_(topic.title());
    });
    buf.writeBoolean(message.waitingDm);
    buf.writeBoolean(message.openEditor);
    buf.m_130072_(message.scriptJson, MAX_SCRIPT_CHARS);
  }

  public static void handler(ConversationMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkUtil.handleOnClient(ctx.get(), () -> {
      if (message.openEditor) {
        NpcScriptScreen.open(message.npcEntityId, message.scriptJson);
      } else if (message.npcEntityId == CLOSE) {
        ConversationScreen.close();
      } else {
        ConversationScreen.open(message);
      }
    });
  }
}
