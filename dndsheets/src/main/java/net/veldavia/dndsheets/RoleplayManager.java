/*
 * Handles roleplay chat on the server. Per-player verbs and DM speaking-as bindings live in static
 * maps keyed by player UUID, and onChat checks them to cancel a chat message and resend it, in the
 * fiction, to players near the speaker. Each roll request gets a rising number and waits in a map
 * until every asked player answers with that number; the last answer removes it. None of this
 * state is saved, so it lasts only while the server runs.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The roleplay tools: narrated actions toward a creature, the verb a player's chat is spoken
 * with, the DM speaking as an NPC, and the DM's roll requests with the players' answers.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class RoleplayManager {
    private RoleplayManager() {}

    /** How a line is delivered, and how far it carries (in blocks). */
    public enum Verb {
        /**
         * tell compares these ranges with the distance to the speaker; LOOK carries as far as SAY.
         */
        SAY(16), WHISPER(4), SHOUT(48), LOOK(16);

        private final double range;

        Verb(double range) {
            this.range = range;
        }
    }

    /** A DM's request for one roll: what (category and index in the sheet), against what DC, from whom. */
    private record Request(UUID dm, RollIndex.Category category, int index, @Nullable Integer dc,
                           Component label, Set<UUID> asked) {}

    private static final String[] ABILITIES = {"str", "dex", "con", "int", "wis", "cha"};

    /**
     * Only non-SAY verbs are stored, so a missing entry means plain chat.
     */
    private static final Map<UUID, Verb> verbs = new HashMap<>();
    /**
     * Holds the NPC entity itself; onChat checks it on each message and drops the binding when the
     * check fails.
     */
    private static final Map<UUID, Entity> speakingAs = new HashMap<>();
    /**
     * Open roll requests by number; each entry keeps the UUIDs of the players who have yet to
     * answer.
     */
    private static final Map<Integer, Request> requests = new HashMap<>();
    /**
     * Request numbers start at 1 and only grow, so a finished request's number is never reused.
     */
    private static int lastRequest = 0;

    /** The player's chat from now on is spoken with {@code verb}; SAY is plain chat. */
    public static void setVerb(ServerPlayer player, Verb verb) {
        if (verb == Verb.SAY) verbs.remove(player.m_20148_());
        else verbs.put(player.m_20148_(), verb);
        player.m_213846_(Component.m_237110_("chat.dndsheets.rp.verb_set", verbName(verb))
                .m_130940_(ChatFormatting.GRAY));
    }

    /** An action toward a creature, told to everyone within the verb's range of the actor. */
    public static void narrate(ServerPlayer actor, Entity target, Verb verb, String text) {
        MutableComponent line = Component.m_237110_("chat.dndsheets.rp.narrate." + key(verb),
                ContentNames.of(TurnManager.nameOf(actor)), ContentNames.of(TurnManager.nameOf(target)));
        // Blank text leaves just the action; otherwise the trimmed text follows a colon.
        if (!text.isBlank()) line.m_130946_(": " + text.trim());
        tell(actor, verb.range, line.m_130940_(ChatFormatting.ITALIC));
    }

    /** From now on the DM's chat is spoken by {@code npc}. */
    public static void speakAs(ServerPlayer dm, Entity npc) {
        speakingAs.put(dm.m_20148_(), npc);
        dm.m_213846_(Component.m_237110_("chat.dndsheets.rp.speakas_on", ContentNames.of(TurnManager.nameOf(npc)))
                .m_130940_(ChatFormatting.GRAY));
    }

    public static void speakAsOff(ServerPlayer dm) {
        speakingAs.remove(dm.m_20148_());
        dm.m_213846_(Component.m_237115_("chat.dndsheets.rp.speakas_off").m_130940_(ChatFormatting.GRAY));
    }

    /** A DM speaking as an NPC, or a player with a verb set: the chat line is told in the fiction instead. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Speaking as an NPC is checked before the verb, so while it is on, the DM's own verb is
        // ignored.
        Entity npc = speakingAs.get(player.m_20148_());
        if (npc != null) {
            // The message is cancelled before the NPC check, so even when the binding is dropped
            // nothing goes out as plain chat.
            event.setCanceled(true);
            if (!npc.m_6084_()) {
                speakingAs.remove(player.m_20148_());
                player.m_213846_(Component.m_237115_("chat.dndsheets.rp.speakas_lost").m_130940_(ChatFormatting.GRAY));
                return;
            }
            Component line = Component.m_237110_("chat.dndsheets.rp.npc_says",
                    ContentNames.of(TurnManager.nameOf(npc)), event.getRawText());
            tell(npc, Verb.SAY.range, line);
            // The DM hears their NPC wherever they stand.
            if (player.m_20270_(npc) > Verb.SAY.range || player.m_9236_() != npc.m_9236_()) player.m_213846_(line);
            return;
        }
        Verb verb = verbs.get(player.m_20148_());
        if (verb != null) {
            event.setCanceled(true);
            tell(player, verb.range, Component.m_237110_("chat.dndsheets.rp.chat." + key(verb),
                    ContentNames.of(TurnManager.nameOf(player)), event.getRawText()).m_130940_(ChatFormatting.ITALIC));
        }
    }

    /** The players {@code players} names: "near" (within 32 blocks of the DM), a player's UUID, or a player's name. */
    public static List<ServerPlayer> resolveTargets(ServerPlayer dm, String players) {
        String who = players.trim();
        List<ServerPlayer> out = new ArrayList<>();
        // The "near" list skips the DM and anyone in another level; any other string is tried
        // first as a UUID, then as a player name.
        if (who.equals("near")) {
            for (ServerPlayer p : dm.f_8924_.m_6846_().m_11314_()) {
                if (p != dm && p.m_9236_() == dm.m_9236_() && p.m_20270_(dm) <= 32.0) out.add(p);
            }
            return out;
        }
        ServerPlayer one;
        try {
            one = dm.f_8924_.m_6846_().m_11259_(UUID.fromString(who));
        } catch (IllegalArgumentException notUuid) {
            // Only a string that is not a UUID falls through to the name lookup; a valid UUID of
            // an absent player gives an empty list.
            one = dm.f_8924_.m_6846_().m_11255_(who);
        }
        if (one != null) out.add(one);
        return out;
    }

    /**
     * Asks {@code targets} for a roll, {@code what} being "skill:&lt;skill&gt;", "save:&lt;ability&gt;" or
     * "check:&lt;ability&gt;". Returns how many players were asked: 0 for an unknown roll or nobody.
     */
    public static int request(ServerPlayer dm, String what, @Nullable Integer dc, List<ServerPlayer> targets) {
        // what must contain a colon: the part before it picks the category and the rest the roll.
        // For example, "save:DEX" gives type save, name dex and ability index 1.
        String type = what.substring(0, what.indexOf(':'));
        String name = what.substring(what.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        int index = type.equals("skill") ? RollIndex.skillIndex(name) : List.of(ABILITIES).indexOf(name);
        if (index < 0 || targets.isEmpty()) return 0;
        // Any type other than skill or save is treated as a check.
        RollIndex.Category category = switch (type) {
            case "skill" -> RollIndex.Category.SKILLS;
            case "save" -> RollIndex.Category.SAVES;
            default -> RollIndex.Category.CHECKS;
        };
        Component label = Component.m_237110_("chat.dndsheets.rollrequest.kind." + type, Component.m_237115_(
                type.equals("skill") ? RollIndex.skillLangKey(index) : "gui.dndsheets.roll_request.ability." + name));
        Set<UUID> asked = new HashSet<>();
        targets.forEach(p -> asked.add(p.m_20148_()));
        // The number is taken only after the roll and the targets pass the checks, so refused
        // requests use no number.
        int id = ++lastRequest;
        requests.put(id, new Request(dm.m_20148_(), category, index, dc, label, asked));
        // The button only puts /dnd answer with the number into the player's chat box; the player
        // still has to send it.
        Component button = Component.m_237115_("chat.dndsheets.rollrequest.roll_button").m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.AQUA).m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/dnd answer " + id)));
        for (ServerPlayer p : targets) {
            p.m_213846_(Component.m_237110_("chat.dndsheets.rollrequest.asked", ContentNames.of(TurnManager.nameOf(dm)),
                    label).m_130940_(ChatFormatting.GOLD).m_130946_(" ").m_7220_(button));
        }
        dm.m_213846_(Component.m_237110_("chat.dndsheets.rollrequest.sent", id, label, targets.size())
                .m_130940_(ChatFormatting.GREEN));
        return targets.size();
    }

    /** The player's answer to request {@code id}: the roll from their sheet, and against a DC its outcome to them and the DM. */
    public static void answer(ServerPlayer player, int id) {
        Request request = requests.get(id);
        // The remove call both checks and crosses off the player, so an unknown number, a player
        // who was never asked and a second answer all get the same refusal.
        if (request == null || !request.asked().remove(player.m_20148_())) {
            player.m_213846_(Component.m_237115_("chat.dndsheets.rollrequest.unknown").m_130940_(ChatFormatting.RED));
            return;
        }
        // The last answer drops the request from the map, while the roll callback below still
        // holds the Request.
        if (request.asked().isEmpty()) requests.remove(id);
        JsonObject sheet = SheetLoader.getServerSheet(player.m_20149_());
        // The player is already crossed off, so without a server sheet their answer is used up
        // silently.
        if (sheet == null) return;
        // Only the first expression the sheet gives for this roll is used.
        String expression = new RollIndex(request.category(), request.index(), 0).findExpressionsInSheet(sheet).get(0);
        RollService.roll(player, sheet, List.of(expression), List.of(request.label().getString()), total -> {
            // Without a DC the roll is still made but no pass or fail line is sent; a total equal
            // to the DC passes.
            if (request.dc() == null) return;
            boolean pass = total >= request.dc();
            Component line = Component.m_237110_("chat.dndsheets.rollrequest.result", RollService.who(sheet, player),
                    request.label(), total, request.dc(), Component.m_237115_(pass
                            ? "chat.dndsheets.rollrequest.pass" : "chat.dndsheets.rollrequest.fail"))
                    .m_130940_(pass ? ChatFormatting.GREEN : ChatFormatting.RED);
            player.m_213846_(line);
            ServerPlayer dm = player.f_8924_.m_6846_().m_11259_(request.dm());
            // A DM answering their own request gets the line only once.
            if (dm != null && dm != player) dm.m_213846_(line);
        });
    }

    private static String key(Verb verb) {
        return verb.name().toLowerCase(Locale.ROOT);
    }

    private static Component verbName(Verb verb) {
        return Component.m_237115_("chat.dndsheets.rp.verb_name." + key(verb));
    }

    /** A line for every player in the speaker's level within {@code range} blocks of it. */
    private static void tell(Entity speaker, double range, Component line) {
        // Only players in the speaker's own level are considered, so the range never reaches into
        // another level.
        for (var p : speaker.m_9236_().m_6907_()) {
            if (p.m_20270_(speaker) <= range) p.m_213846_(line);
        }
    }
}
