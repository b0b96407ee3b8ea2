/*
 * Builds chat lines that carry a tag in their style's insertion, sends them to players, and reads
 * the tag back so that each client can filter them. roll and quest attach the tag through tagged,
 * which stores Meta.encode() as the insertion. broadcast fills in the sending entity's UUID as
 * owner when the tag has none. On the receiving side, findInsertion and parseMeta recover the
 * Meta, and visible applies the player's setting to it. encode and parseMeta must stay in step:
 * both use exactly three colon-separated fields after PREFIX.
 */
package net.veldavia.dndsheets;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Roll and quest lines in chat. Each carries a chat insertion {@code dndmeta:<kind>:<owner>:<important>}
 * saying what it is and whose, so each client shows or hides it by its roll-chat setting
 * ({@link ClientConfig.RollChat}); lines without one are plain chat and always shown.
 */
public final class ChatFeedback {
    /**
     * Every tag starts with this, and findInsertion and parseMeta use it to tell these tags from
     * any other insertion a line may carry.
     */
    public static final String PREFIX = "dndmeta:";
    /** How far from a quest line's place its players hear it, in blocks. */
    private static final double QUEST_RANGE = 64.0;

    private ChatFeedback() {}

    /** What a line is ("roll", "quest"), whose (a player UUID, or null) and whether everyone should see it. */
    public record Meta(String kind, @Nullable String owner, boolean important) {
        String encode() {
            // There are always three fields, and an absent owner becomes an empty middle field: a
            // roll with no owner that is not important encodes to "dndmeta:roll::0", which
            // parseMeta turns back into a null owner.
            return PREFIX + kind + ":" + (owner == null ? "" : owner) + ":" + (important ? "1" : "0");
        }
    }

    /** A roll line: "<name> rolls <context>: <formatted>". Its owner is set by {@link #broadcast}. */
    public static Component roll(String name, String context, String formatted) {
        return tagged(Component.m_237110_("chat.dndsheets.roll.line", name, context, formatted),
                new Meta("roll", null, false));
    }

    /** A quest line, important to everyone in the level; with a place, only players near it get it. */
    public static void quest(ServerLevel level, @Nullable Vec3 pos, Component text) {
        // The line is tagged once, before the loop, so every recipient gets the same component.
        Component line = tagged(Component.m_237119_().m_7220_(text), new Meta("quest", null, true));
        for (ServerPlayer player : level.m_6907_()) {
            // A null pos sends the line to every player in the level with no distance check.
            if (pos == null || player.m_20182_().m_82554_(pos) <= QUEST_RANGE) player.m_213846_(line);
        }
    }

    /** Sends a line to every player; a tagged line without an owner becomes {@code source}'s. */
    public static void broadcast(Entity source, Component line) {
        MinecraftServer server = source.m_9236_().m_7654_();
        // Only a line already tagged by this class yields meta; plain chat skips the retagging and
        // is sent as it is.
        Meta meta = parseMeta(findInsertion(line, PREFIX));
        if (meta != null && meta.owner() == null) {
            // The owner is filled with the source's UUID string while kind and importance are
            // kept, so a line from roll() ends up owned by whoever broadcasts it.
            line = tagged(line.m_6881_(), new Meta(meta.kind(), source.m_20149_(), meta.important()));
        }
        // There is no distance check here, unlike quest; which players actually see the line is
        // left to visible on each client.
        for (ServerPlayer player : server.m_6846_().m_11314_()) player.m_213846_(line);
    }

    /**
     * Replaces any insertion the line's top-level style already had with the encoded meta.
     */
    private static Component tagged(MutableComponent line, Meta meta) {
        return line.m_130938_(style -> style.withInsertion(meta.encode()));
    }

    /** The first insertion in the component's tree that starts with {@code prefix}, or null. */
    @Nullable
    public static String findInsertion(Component component, String prefix) {
        // The search is depth-first with the node itself before its siblings, so when tagged lines
        // are nested the outermost or earliest tag wins.
        String insertion = component.getStyle().getInsertion();
        if (insertion != null && insertion.startsWith(prefix)) return insertion;
        for (Component sibling : component.getSiblings()) {
            String found = findInsertion(sibling, prefix);
            if (found != null) return found;
        }
        return null;
    }

    /** The meta of an insertion made by this class, or null for none (plain chat). */
    @Nullable
    public static Meta parseMeta(@Nullable String insertion) {
        if (insertion == null || !insertion.startsWith(PREFIX)) return null;
        // The -1 limit keeps trailing empty fields, so "roll::0" still splits into three parts; an
        // extra colon anywhere gives more parts, and the check below then treats the line as plain
        // chat.
        String[] parts = insertion.substring(PREFIX.length()).split(":", -1);
        if (parts.length != 3) return null;
        // Any third field other than "1" reads as not important.
        return new Meta(parts[0], parts[1].isEmpty() ? null : parts[1], parts[2].equals("1"));
    }

    /** Whether a line with {@code meta} shows for the player {@code uuid} under {@code setting}. */
    public static boolean visible(ClientConfig.RollChat setting, @Nullable Meta meta, String uuid) {
        // Untagged chat is shown under every setting, including NONE.
        if (meta == null) return true;
        return switch (setting) {
            case ALL -> true;
            case NONE -> false;
            // Compares the player's UUID string with the owner, so a line with no owner shows
            // under this setting only when it is important.
            case MINE_AND_IMPORTANT -> meta.important() || uuid.equals(meta.owner());
        };
    }
}
