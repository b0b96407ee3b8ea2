/*
 * One message type serves both directions: the handler passes it to both NetworkUtil helpers, and
 * only the helper for the side it arrived on runs. On the server, SKILL_TOGGLE rewrites one
 * formula in the sender's sheet and commits it through SheetOps. The spawn actions reply with a
 * JSON object that maps every MonsterRegistry id to its name, tagged with the same action. On the
 * client, that reply opens MonsterPickScreen, and a chosen row goes back to the server as a spawn
 * request.
 */
package net.veldavia.dndsheets.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.function.Supplier;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.MonsterRegistry;
import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.SheetOps;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A browse action, both ways. Client to server: SKILL_TOGGLE (payload: the skill's index) toggles
 * that skill's proficiency on the sender's sheet and sends the sheet back; SPAWN_MONSTERS (DM
 * only) asks for the monsters that can be spawned, SPAWN_ALLIES (DM only) the same for an ally.
 * Server to client: the same action with the monsters (a JSON object, id to name) opens the pick
 * list, whose choice goes back as a {@link MonsterSpawnMessage}, or for an ally as the creature
 * action {@code dm.spawn_ally}.
 */
public class BrowseActionMessage {

  public enum Action { SKILL_TOGGLE, SPAWN_MONSTERS, SPAWN_ALLIES }

  final Action action;
  /**
   * What the payload holds depends on the action and direction: the skill index as text for
   * SKILL_TOGGLE, the monster JSON in a reply, and whatever the sender wrote for a spawn request.
   */
  final String payload;

  public BrowseActionMessage(Action action, String payload) {
    this.action = action;
    this.payload = payload;
  }

  public BrowseActionMessage(FriendlyByteBuf buf) {
    this(buf.m_130066_(Action.class), buf.m_130277_());
  }

  /**
   * The fields are written in the order the reading constructor reads them, action and then
   * payload; change both together.
   */
  public static void buffer(BrowseActionMessage message, FriendlyByteBuf buf) {
    buf.m_130068_(message.action);
    buf.m_130070_(message.payload);
  }

  public static void handler(BrowseActionMessage message, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    // Both helpers mark the packet handled, but only one queues its work, so the server block and
    // the client block never both run for one packet.
    NetworkUtil.handleOnServer(context, () -> {
      ServerPlayer sender = context.getSender();
      if (sender != null) onServer(sender, message);
    });
    NetworkUtil.handleOnClient(context, () -> {
      // A SKILL_TOGGLE that reaches a client does nothing; any other action is read as the monster
      // list, and SPAWN_ALLIES makes the picker send ally spawns.
      if (message.action != Action.SKILL_TOGGLE) MonsterPickScreen.open(message.payload, message.action == Action.SPAWN_ALLIES);
    });
  }

  private static void onServer(ServerPlayer player, BrowseActionMessage message) {
    switch (message.action) {
      case SKILL_TOGGLE -> {
        int skill;
        try {
          // Surrounding whitespace is ignored, so "  3 " parses as 3; a payload that is not an
          // integer drops the request with no reply.
          skill = Integer.parseInt(message.payload.trim());
        } catch (NumberFormatException e) {
          return;
        }
        JsonObject sheet = SheetOps.sheet(player);
        JsonArray skills = sheet.getAsJsonArray("skills");
        // An index outside the array is ignored; for example, 18 is rejected when the array holds
        // 18 entries.
        if (skill < 0 || skill >= skills.size()) return;
        // The edit is textual. If RollIndex.isProficient accepts "1d20 + $dex + $prof", every " +
        // $prof" term is removed, with any spaces around the plus, giving "1d20 + $dex". Any other
        // formula gets " + $prof" appended.
        String formula = skills.get(skill).getAsString();
        // Proficiency is the $prof term of the skill's formula.
        skills.set(skill, new JsonPrimitive(RollIndex.isProficient(formula)
            ? formula.replaceAll("\\s*\\+\\s*\\$prof\\b", "") : formula + " + $prof"));
        // The edited array is part of the sheet object, so committing the sheet stores the change;
        // the class comment says the sheet is then sent back.
        SheetOps.commit(player, sheet);
      }
      case SPAWN_MONSTERS, SPAWN_ALLIES -> {
        // A sender for whom DndsheetsMod.canActAsDm is false gets no reply, so that client never
        // opens the picker.
        if (!DndsheetsMod.canActAsDm(player)) return;
        JsonObject monsters = new JsonObject();
        // Gson's JsonObject keeps insertion order, so the picker gets the ids in the order
        // MonsterRegistry.ids() returns them.
        for (String id : MonsterRegistry.ids()) monsters.addProperty(id, MonsterRegistry.get(id).name());
        // The reply repeats the requested action; that is the only way the client can tell an ally
        // pick from a monster pick.
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
            new BrowseActionMessage(message.action, monsters.toString()));
      }
    }
  }

  /** The DM's pick list of monsters; a row spawns that monster at the DM's feet (as an ally: beside the DM, for the party). */
  static final class MonsterPickScreen extends ListPickerScreen {
    /**
     * Holds the server's reply, ids as keys and names as values.
     */
    private final JsonObject monsters;
    private final boolean ally;

    private MonsterPickScreen(JsonObject monsters, boolean ally, Screen parent) {
      super(Component.m_237115_("gui.dndsheets.monsters.title"), parent);
      this.monsters = monsters;
      this.ally = ally;
    }

    static void open(String payload, boolean ally) {
      Minecraft mc = Minecraft.m_91087_();
      // The screen open at this moment becomes the picker's parent.
      mc.m_91152_(new MonsterPickScreen(JsonParser.parseString(payload).getAsJsonObject(), ally, mc.f_91080_));
    }

    @Override
    protected String helpEntry() {
      return "dndsheets:dm/monsters";
    }

    @Override
    protected boolean searchable() {
      return true;
    }

    @Override
    protected Component emptyMessage() {
      return Component.m_237115_("gui.dndsheets.monsters.none");
    }

    @Override
    protected void buildRows() {
      for (Map.Entry<String, com.google.gson.JsonElement> monster : monsters.entrySet()) {
        String id = monster.getKey();
        // The id is captured separately for each row, so each button sends its own monster; only
        // the label goes through ContentNames.of.
        addRow(ContentNames.of(monster.getValue().getAsString()), b -> {
          // An ally pick is sent as a creature action with NO_ENTITY as target and the id as its
          // argument; any other pick is sent as a MonsterSpawnMessage.
          DndsheetsMod.PACKET_HANDLER.sendToServer(ally
              ? new CreatureActionMessage(CreatureActionMessage.NO_ENTITY, "dm.spawn_ally", id) : new MonsterSpawnMessage(id));
          m_7379_();
        });
      }
    }
  }
}
