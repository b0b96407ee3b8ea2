package net.veldavia.dndsheets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.network.ConversationMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;

/**
 * Conversations between players and scripted NPCs.
 *
 * The dialogue is written in the NPC's own character sheet by the DM. Each topic carries its
 * own answers, one per attitude the NPC can hold, and a DM may instead answer a topic live:
 * the DMs online are offered a button that suggests the {@code /dnd npcsay} command, and the
 * words they type are what the NPC says. If no DM answers in time, the prepared line is spoken.
 *
 * Deception, persuasion and intimidation roll against the DC of the NPC's attitude and may
 * move that attitude.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class ConversationManager {
    private ConversationManager() {}

    private static final int LOG_LINES = 20;
    /** Beyond this distance a participant drops out of the conversation. */
    private static final double LEAVE_DISTANCE = 16.0;
    /** How long a DM has to take up a live topic before the NPC speaks its prepared line. */
    private static final int LIVE_WAIT_TICKS = 30 * 20;

    // ---- data ---------------------------------------------------------------------

    /** The NPC's regard for the party, hostile to ally. Drives its wording, the social
     *  rolls' difficulty, and whether it will fight back. */
    public enum Attitude {
        HOSTILE(20, "hostile"),
        WARY(15, "wary"),
        INDIFFERENT(12, "indifferent"),
        FRIENDLY(10, "friendly"),
        ALLIED(5, "ally");

        private final int dc;
        public final String key;

        Attitude(int dc, String key) {
            this.dc = dc;
            this.key = key;
        }

        public int dc() {
            return dc;
        }

        /** One step warmer; ALLIED stays ALLIED. */
        public Attitude up() {
            // Relies on declaration order running from HOSTILE to ALLIED; reordering the constants
            // changes what up and down return.
            return this == ALLIED ? ALLIED : values()[ordinal() + 1];
        }

        /** One step colder; HOSTILE stays HOSTILE. */
        public Attitude down() {
            return this == HOSTILE ? HOSTILE : values()[ordinal() - 1];
        }

        /**
         * Null or unrecognised keys give INDIFFERENT rather than failing.
         */
        public static Attitude parse(@Nullable String key) {
            for (Attitude a : values()) {
                if (a.key.equals(key)) return a;
            }
            return INDIFFERENT;
        }
    }

    /**
     * One subject the DM wrote. A live answer overrides all of the replies; otherwise the
     * one under the NPC's attitude is spoken, falling back to the neutral {@code reply} and
     * finally to a stock line.
     */
    public record Topic(String id, String title, String reply, Map<Attitude, String> replyByAttitude) {}

    /**
     * An NPC the party may talk to. Empty unless the DM wrote one: an NPC nobody scripted
     * is an NPC with nothing to say. {@code liveReplies} lets a DM answer any topic in the
     * moment, and {@code attitude} is where the rolls leave it.
     */
    public record NpcScript(Attitude attitude, String greeting, boolean liveReplies, List<Topic> topics) {

        public static final NpcScript EMPTY = new NpcScript(Attitude.INDIFFERENT, "", false, List.of());

        /** How much of anything may be carried. */
        public static final int MAX_TOPICS = 12, MAX_TITLE = 64, MAX_REPLY = 512;
        /**
         * Byte cap on a script's JSON text. The limits above count characters, but the
         * payload is UTF-8 on the wire, so the bytes are capped separately.
         */
        public static final int MAX_BYTES = 30_000;

        /** Whether the JSON text is present and within {@link #MAX_BYTES} as UTF-8. */
        public static boolean fitsWire(String json) {
            // Null counts as not fitting. For example, 10,000 three-byte characters make 30,000
            // bytes and fit; one more does not.
            return json != null && json.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES;
        }

        /** Parses a script from JSON text; null if it is missing, too large, malformed or
         *  not an object. */
        @Nullable
        public static NpcScript fromJson(String json) {
            // Returns null rather than EMPTY, so a caller such as saveFromJson can refuse bad text
            // without overwriting the sheet.
            if (!fitsWire(json)) return null;
            try {
                JsonElement root = JsonParser.parseString(json);
                return root.isJsonObject() ? fromJson(root.getAsJsonObject()) : null;
            } catch (RuntimeException malformed) {
                return null;
            }
        }

        public static NpcScript fromJson(@Nullable JsonObject npc) {
            // The other overload gives EMPTY here, never null, so scriptOf always has a script to
            // read.
            if (npc == null) return EMPTY;
            Attitude attitude = Attitude.parse(str(npc, "attitude"));
            String greeting = cut(str(npc, "greeting"), MAX_REPLY);
            boolean live = npc.has("liveReplies") && npc.get("liveReplies").isJsonPrimitive()
                    && npc.get("liveReplies").getAsBoolean();
            List<Topic> topics = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            if (npc.has("topics") && npc.get("topics").isJsonArray()) {
                for (JsonElement element : npc.getAsJsonArray("topics")) {
                    // Skipped topics and rejected ids do not count towards MAX_TOPICS, since only
                    // accepted topics are in the list. Later entries are still walked but dropped.
                    if (topics.size() >= MAX_TOPICS || !element.isJsonObject()) continue;
                    JsonObject t = element.getAsJsonObject();
                    // The id is what topic requests refer to, so it must be short and unique.
                    String id = str(t, "id");
                    // A repeated id keeps the first topic that used it.
                    if (id == null || !id.matches("[a-z0-9_]{1," + 32 + "}") || !seen.add(id)) {
                        LogManager.getLogger(ConversationManager.class)
                                .warn("NPC script: topic id '{}' is invalid or repeated, skipped", id);
                        continue;
                    }
                    Map<Attitude, String> byAttitude = new EnumMap<>(Attitude.class);
                    if (t.has("replyByAttitude") && t.get("replyByAttitude").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e
                                : t.getAsJsonObject("replyByAttitude").entrySet()) {
                            if (e.getValue().isJsonPrimitive()) {
                                // An unknown key parses as INDIFFERENT, so it lands in that slot,
                                // and a later entry overwrites an earlier one.
                                byAttitude.put(Attitude.parse(e.getKey()), cut(e.getValue().getAsString(), MAX_REPLY));
                            }
                        }
                    }
                    topics.add(new Topic(id, cut(str(t, "title"), MAX_TITLE),
                            cut(str(t, "reply"), MAX_REPLY), byAttitude));
                }
            }
            return new NpcScript(attitude, greeting, live, topics);
        }

        public JsonObject toJson() {
            JsonObject npc = new JsonObject();
            npc.addProperty("attitude", attitude.key);
            npc.addProperty("greeting", greeting);
            npc.addProperty("liveReplies", liveReplies);
            JsonArray list = new JsonArray();
            for (Topic topic : topics) {
                JsonObject t = new JsonObject();
                t.addProperty("id", topic.id());
                t.addProperty("title", topic.title());
                t.addProperty("reply", topic.reply());
                // An empty map is left out. fromJson reads a missing field back as an empty map,
                // so the round trip holds.
                if (!topic.replyByAttitude().isEmpty()) {
                    JsonObject by = new JsonObject();
                    topic.replyByAttitude().forEach((a, r) -> by.addProperty(a.key, r));
                    t.add("replyByAttitude", by);
                }
                list.add(t);
            }
            npc.add("topics", list);
            return npc;
        }

        /** The same script with a moved attitude. */
        public NpcScript withAttitude(Attitude to) {
            return new NpcScript(to, greeting, liveReplies, topics);
        }

        private static String str(JsonObject o, String key) {
            // Any primitive is read as text, so a number comes back as its string form.
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
        }

        private static String cut(@Nullable String s, int max) {
            if (s == null) return "";
            // Length is counted in chars, not bytes, so MAX_BYTES still bounds the whole text.
            return s.length() > max ? s.substring(0, max) : s;
        }
    }

    // ---- fiction ------------------------------------------------------------------

    /**
     * Where the attitude lands after a roll. Success warms it, except intimidation, which
     * leaves it where it stands; failure by five or more cools it, and failure by less
     * leaves it where it stands.
     */
    public static Attitude afterRoll(Attitude attitude, String kind, int total, int dc) {
        if (total >= dc) return "intimidate".equals(kind) ? attitude : attitude.up();
        // Worked example at WARY, DC 15: a total of 15 persuading gives INDIFFERENT, 12 (short by
        // 3) stays WARY, and 9 (short by 6) drops to HOSTILE.
        return dc - total >= 5 ? attitude.down() : attitude;
    }

    // ---- state ---------------------------------------------------------------------

    private static final class Conversation {
        final Set<UUID> participants = new LinkedHashSet<>();
        final List<Component> log = new ArrayList<>();
        /** Cooperation was bought by force, and is owed until the conversation ends. */
        boolean cooperating;
        /** The token of a topic a DM has been asked to answer live, zero for none. */
        int pendingLive;
    }

    /** NPC's entity id to its conversation. */
    private static final Map<Integer, Conversation> conversations = new HashMap<>();
    // Counter for live-reply requests: a stale token simply matches nothing.
    private static int liveToken = 0;

    public static boolean isParticipant(ServerPlayer player, Entity npc) {
        Conversation c = conversations.get(npc.m_19879_());
        return c != null && c.participants.contains(player.m_20148_());
    }

    @Nullable
    static String characterIdOf(Entity npc) {
        return Combatant.characterIdOf(npc);
    }

    public static NpcScript scriptOf(Entity npc) {
        String id = characterIdOf(npc);
        JsonObject sheet = id == null ? null : SheetLoader.getCharacterSheet(id);
        // Read from the sheet on every call and never cached, so a DM's edit shows at the next
        // send.
        return NpcScript.fromJson(sheet != null && sheet.has("npc")
                && sheet.get("npc").isJsonObject() ? sheet.getAsJsonObject("npc") : null);
    }

    static void saveScript(Entity npc, NpcScript script) {
        String id = characterIdOf(npc);
        JsonObject sheet = id == null ? null : SheetLoader.getCharacterSheet(id);
        // With no sheet the script is not stored, and nothing reports it.
        if (sheet == null) return;
        sheet.add("npc", script.toJson());
        SheetLoader.saveServer(sheet, id);
    }

    /**
     * Open a conversation, or bring another player into one that is already open. A new
     * conversation starts with the NPC's greeting, or a stock one for its attitude.
     */
    public static void open(ServerPlayer actor, Entity npc) {
        Conversation c = conversations.computeIfAbsent(npc.m_19879_(), id -> new Conversation());
        // Read before the actor is added, so only the first participant triggers the greeting. A
        // player joining later just receives the current log.
        boolean fresh = c.participants.isEmpty();
        c.participants.add(actor.m_20148_());
        if (fresh) {
            NpcScript script = scriptOf(npc);
            say(c, npc, script.greeting().isBlank()
                    ? Component.m_237115_("gui.dndsheets.talk.greeting." + script.attitude().key)
                    : Component.m_237113_(script.greeting()));
        }
        send(npc, c);
    }

    /** A participant raises a topic; the NPC answers with its prepared reply, or a DM answers live. */
    public static void topic(ServerPlayer actor, Entity npc, String topicId) {
        Conversation c = conversations.get(npc.m_19879_());
        if (c == null) return;
        NpcScript script = scriptOf(npc);
        Topic topic = script.topics().stream().filter(t -> t.id().equals(topicId)).findFirst().orElse(null);
        if (topic == null) return;
        c.log.add(Component.m_237113_("\u00bb " + TurnManager.nameOf(actor) + ": " + topic.title())
                .m_130940_(ChatFormatting.GRAY));
        trim(c);
        // Cooperation warms only the wording of replies. The stored attitude, and so the DC of
        // later rolls, is unchanged.
        Attitude effective = c.cooperating ? script.attitude().up() : script.attitude();
        Component prepared = replyFor(topic, effective);
        List<ServerPlayer> dms = actor.f_8924_.m_6846_().m_11314_().stream()
                .filter(DndsheetsMod::canActAsDm).toList();
        // Without a DM online the prepared line is spoken at once, even when liveReplies is set.
        if (script.liveReplies() && !dms.isEmpty()) {
            // Every DM online is offered a button to answer live; the token tells a later
            // answer or the timeout whether this request is still the pending one.
            int token = ++liveToken;
            c.pendingLive = token;
            Component button = Component.m_237115_("chat.dndsheets.talk.reply_button")
                    .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.AQUA)
                            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                    "/dnd npcsay " + npc.m_19879_() + " "))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, prepared)));
            for (ServerPlayer dm : dms) dm.m_213846_(Component.m_237110_(
                    "chat.dndsheets.talk.dm_topic", ContentNames.of(TurnManager.nameOf(npc)), topic.title())
                    .m_130946_(" ").m_7220_(button));
            send(npc, c);
            // If the call goes unanswered, the NPC speaks its prepared line.
            DndsheetsMod.queueServerWork(LIVE_WAIT_TICKS, () -> {
                // The identity check matters as much as the token. If the conversation was closed
                // and a new one opened for the same NPC, the old request must not speak into it.
                if (c.pendingLive != token || conversations.get(npc.m_19879_()) != c) return;
                c.pendingLive = 0;
                say(c, npc, prepared);
                send(npc, c);
            });
            return;
        }
        say(c, npc, prepared);
        send(npc, c);
    }

    /** What the NPC says on this topic, at its current regard. */
    private static Component replyFor(Topic topic, Attitude attitude) {
        String byAttitude = topic.replyByAttitude().get(attitude);
        if (byAttitude != null && !byAttitude.isBlank()) {
            return Component.m_237113_(byAttitude);
        }
        if (!topic.reply().isBlank()) {
            return Component.m_237113_(topic.reply());
        }
        return Component.m_237115_("gui.dndsheets.talk.no_answer." + attitude.key);
    }

    /**
     * A conversational check. The roll is the player's own, told to the world in the chat,
     * and read against the DC of the NPC's attitude.
     */
    public static void social(ServerPlayer actor, Entity npc, String kind) {
        Conversation c = conversations.get(npc.m_19879_());
        // Needs a ServerLevel only because a failed hostile intimidation starts combat in it.
        if (c == null || !(npc.m_9236_() instanceof ServerLevel level)) return;
        NpcScript script = scriptOf(npc);
        JsonObject sheet = SheetLoader.getServerSheet(actor.m_20149_());
        int skill = switch (kind) {
            case "deceive" -> 14;
            case "intimidate" -> 15;
            // Any kind other than these two is rolled as persuasion.
            default -> 17; // persuade
        };
        DiceManager.RollOutcome roll = TurnActionManager.skillRoll(sheet, skill);
        // Without a result nothing is rolled and nothing changes.
        if (roll.result() == null) return;
        int total = roll.result().getValue();
        int dc = script.attitude().dc();
        Attitude after = afterRoll(script.attitude(), kind, total, dc);

        Component line = Component.m_237110_("chat.dndsheets.talk.roll",
                ContentNames.of(TurnManager.nameOf(actor)),
                Component.m_237115_("gui.dndsheets.talk." + kind), roll.formatted(), dc)
                .m_130940_(total >= dc ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        ChatFeedback.broadcast(actor, line);
        c.log.add(line);
        trim(c);
        // A successful intimidation leaves the attitude where it is (see afterRoll), so
        // cooperation is recorded here instead.
        if (total >= dc && "intimidate".equals(kind)) c.cooperating = true;
        if (after != script.attitude()) {
            saveScript(npc, script.withAttitude(after));
            c.log.add(Component.m_237110_("chat.dndsheets.talk.attitude_changed",
                    ContentNames.of(TurnManager.nameOf(npc)),
                    Component.m_237115_("gui.dndsheets.attitude." + after.key)).m_130940_(ChatFormatting.GOLD));
        }

        // Fiction: a hostile thing you fail to intimidate badly is in combat. The fight
        // begins around the NPC.
        if ("intimidate".equals(kind) && dc - total >= 5
                && script.attitude() == Attitude.HOSTILE && !TurnManager.isActive()) {
            // Closed before the fight starts so participants receive the close packet. The return
            // keeps send from running for a conversation that no longer exists.
            close(npc.m_19879_(), npc.m_20194_());
            TurnManager.startAt(level, npc.m_20182_(), 30.0, npc);
            return;
        }
        send(npc, c);
    }

    public static void bye(ServerPlayer actor, Entity npc) {
        Conversation c = conversations.get(npc.m_19879_());
        if (c == null) return;
        c.participants.remove(actor.m_20148_());
        // The leaving player is sent the close packet here. If they were the last one, close finds
        // no participants to notify.
        DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> actor), ConversationMessage.close());
        if (c.participants.isEmpty()) close(npc.m_19879_(), actor.f_8924_);
        else send(npc, c);
    }

    /** A typed answer, as a DM chose to give it: this is what the NPC says. */
    public static boolean dmSays(MinecraftServer server, int npcEntityId, String text) {
        Conversation c = conversations.get(npcEntityId);
        if (c == null) return false;
        Entity npc = findEntity(server, npcEntityId);
        if (npc == null) return false;
        // Clearing the token turns the queued timeout into a no-op. A DM may answer whenever the
        // conversation is open, whether or not a request is pending.
        c.pendingLive = 0;
        say(c, npc, Component.m_237113_(text));
        send(npc, c);
        return true;
    }

    private static void say(Conversation c, Entity npc, Component text) {
        c.log.add(ContentNames.of(TurnManager.nameOf(npc)).m_130946_(": ").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(text.m_6881_().m_130940_(ChatFormatting.WHITE)));
        trim(c);
    }

    private static void trim(Conversation c) {
        while (c.log.size() > LOG_LINES) c.log.remove(0);
    }

    private static void send(Entity npc, Conversation c) {
        // No server means no player list to send through.
        if (npc.m_20194_() == null) return;
        NpcScript script = scriptOf(npc);
        List<ConversationMessage.Topic> topics = script.topics().stream()
                .map(t -> new ConversationMessage.Topic(t.id(), Component.m_237113_(t.title()))).toList();
        ConversationMessage message = new ConversationMessage(npc.m_19879_(), npc.m_5446_(),
                script.attitude().key, List.copyOf(c.log), topics, c.pendingLive != 0, false, "");
        for (UUID uuid : c.participants) {
            // Players who went offline are skipped here; onTick drops them from the conversation.
            ServerPlayer player = npc.m_20194_().m_6846_().m_11259_(uuid);
            if (player != null) {
                DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), message);
            }
        }
    }

    private static void close(int npcId, @Nullable MinecraftServer server) {
        // Removed first, so the conversation is gone even when the server is null and nobody is
        // told.
        Conversation c = conversations.remove(npcId);
        if (c == null || server == null) return;
        Entity npc = findEntity(server, npcId);
        // The stored attitude is moved one step colder when the conversation ends.
        if (npc != null && c.cooperating) {
            // Cooperation bought by intimidation is spent when the conversation ends.
            NpcScript script = scriptOf(npc);
            saveScript(npc, script.withAttitude(script.attitude().down()));
        }
        for (UUID uuid : c.participants) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player == null) continue;
            DndsheetsMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), ConversationMessage.close());
            player.m_213846_(Component.m_237115_("chat.dndsheets.talk.closed")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    @Nullable
    static Entity findEntity(MinecraftServer server, int id) {
        // Searches every level and returns the first match.
        for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_6815_(id);
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Drops participants who went offline, changed level or walked out of reach, and ends
     * conversations whose NPC is gone or which have no participants left. Checked once
     * every 20 ticks.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || conversations.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Participants are checked only every 20 ticks, so leaving can take up to a second to
        // notice.
        if (server == null || server.m_129921_() % 20 != 0) return;
        // Iterates a copy of the keys because close removes entries from the map during the loop.
        for (int npcId : new ArrayList<>(conversations.keySet())) {
            Conversation c = conversations.get(npcId);
            Entity npc = findEntity(server, npcId);
            if (npc == null || !npc.m_6084_()) { close(npcId, server); continue; }
            boolean changed = c.participants.removeIf(uuid -> {
                ServerPlayer p = server.m_6846_().m_11259_(uuid);
                // The level is compared first, since distance across levels has no meaning. A
                // participant further than 16 blocks leaves.
                boolean gone = p == null || p.m_9236_() != npc.m_9236_()
                        || p.m_20270_(npc) > LEAVE_DISTANCE;
                // Offline players cannot be sent the close packet; they are only removed.
                if (gone && p != null) DndsheetsMod.PACKET_HANDLER.send(
                        PacketDistributor.PLAYER.with(() -> p), ConversationMessage.close());
                return gone;
            });
            // Clients are refreshed only when the participant list changed.
            if (c.participants.isEmpty()) close(npcId, server);
            else if (changed) send(npc, c);
        }
    }

    // ---- DM API -------------------------------------------------------------------

    /** The NPC's script as JSON text. */
    public static String scriptJsonFor(Entity npc) {
        return scriptOf(npc).toJson().toString();
    }

    /** The NPC's current attitude. */
    public static Attitude attitudeOf(Entity npc) {
        return scriptOf(npc).attitude();
    }

    /** The DM's word on an NPC's regard, refreshing anyone already listening. */
    public static void setAttitude(Entity npc, Attitude attitude) {
        saveScript(npc, scriptOf(npc).withAttitude(attitude));
        Conversation c = conversations.get(npc.m_19879_());
        if (c != null) send(npc, c);
    }

    /**
     * Invalid, oversized or non-object text returns false and leaves the stored script untouched.
     */
    public static boolean saveFromJson(Entity npc, String json) {
        NpcScript script = NpcScript.fromJson(json);
        if (script == null) return false;
        saveScript(npc, script);
        Conversation c = conversations.get(npc.m_19879_());
        if (c != null) send(npc, c);
        return true;
    }
}
