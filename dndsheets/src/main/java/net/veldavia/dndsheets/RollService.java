package net.veldavia.dndsheets;

import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.result.DiceResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.compat.PolyhedralsCompat;
import net.veldavia.dndsheets.dicebot.DiceRollFancyPrinter;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/** Throws an action's dice either through the attached Polyhedrals dice or the built-in virtual roller, and reports the results in chat. */
@Mod.EventBusSubscriber(modid = "dndsheets")
public class RollService {
    /**
     * Read once when the class loads, so physical dice depend on Polyhedrals being loaded at
     * startup.
     */
    private static final boolean POLYHEDRALS = ModList.get().isLoaded("polyhedrals");
    /**
     * Keyed by the dice group id returned when the dice were thrown. An entry leaves on its result
     * or after the tick timeout.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private record Pending(Batch batch, int slot, String context, String expression, long startedAt) {}

    /**
     * Physical rolls finish when the dice settle, which may not be in the same tick as the others, so each
     * batch publishes its slots strictly in order, keeping a multi-roll action's chat order.
     */
    private static class Batch {
        final MinecraftServer server;
        final Component who;
        final Component[] messages;
        final boolean[] done;
        final int[] totals;
        @Nullable final IntConsumer onTotal;
        int next = 0;

        Batch(MinecraftServer server, Component who, int size, @Nullable IntConsumer onTotal) {
            this.server = server;
            this.who = who;
            this.messages = new Component[size];
            this.done = new boolean[size];
            this.totals = new int[size];
            this.onTotal = onTotal;
        }

        /**
         * Publishes every finished slot from next onward and stops at the first unfinished one.
         * Example with three slots: slot 2 finishing first prints nothing; slot 0 then prints 0;
         * slot 1 then prints 1 and 2. A null message marks the slot done without printing, and
         * onTotal fires only for slot 0 with a non-null message.
         */
        void finish(int slot, @Nullable Component message, int total) {
            messages[slot] = message;
            totals[slot] = total;
            done[slot] = true;
            while (next < done.length && done[next]) {
                if (messages[next] != null) {
                    server.getPlayerList().broadcastSystemMessage(messages[next], false);
                    if (next == 0 && onTotal != null) onTotal.accept(totals[0]);
                }
                next++;
            }
        }
    }

    public static boolean physicalDiceAvailable() { return POLYHEDRALS; }

    /** The sheet's character name, falling back to the player's name if none is set. */
    public static String who(JsonObject sheet, Player player) {
        return sheet != null && sheet.has("characterName") && !sheet.get("characterName").getAsString().isBlank()
                ? sheet.get("characterName").getAsString()
                : player.getName().getString();
    }

    /**
     * The character's name as a chat component: for real server players, clicking opens a /tell to the
     * player and hovering shows who that is.
     */
    public static MutableComponent whoComponent(JsonObject sheet, Player player) {
        MutableComponent name = Component.literal(who(sheet, player));
        // Fake players get a plain name, since a /tell to them or a hover on them leads nowhere.
        if (player instanceof ServerPlayer && !(player instanceof FakePlayer)) {
            // The profile name, not the possibly customised display name, is what /tell and
            // shift-click insertion need.
            String profile = player.getGameProfile().getName();
            name.withStyle(s -> s
                    .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell " + profile + " "))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ENTITY,
                            new HoverEvent.EntityTooltipInfo(EntityType.PLAYER, player.getUUID(), player.getName())))
                    .withInsertion(profile));
        }
        return name;
    }

    /** Roll these expressions and report them in chat; {@code onTotal} gets the total of the first. */
    public static void roll(Player player, JsonObject sheet, List<String> expressions, List<String> contexts,
                            @Nullable IntConsumer onTotal) {
        roll(player, sheet, expressions, contexts, onTotal, null);
    }

    /**
     * {@code whoOverride}, when set, is shown as the roller's name. Otherwise the sheet's character name is
     * used, with a /tell click for real players and a plain name for fake players.
     */
    public static void roll(Player player, JsonObject sheet, List<String> expressions, List<String> contexts,
                            @Nullable IntConsumer onTotal, @Nullable String whoOverride) {
        MinecraftServer server = player.getServer();
        if (server == null || sheet == null) return;
        Component who = whoOverride != null ? Component.literal(whoOverride) : whoComponent(sheet, player);

        // Physical dice need Polyhedrals, a real server player, and a sheet whose physicalDice
        // flag is true or unset, so the default is on.
        boolean physical = POLYHEDRALS && player instanceof ServerPlayer
                && !(player instanceof FakePlayer)
                && (!sheet.has("physicalDice") || sheet.get("physicalDice").getAsBoolean());
        if (!physical) {
            rollVirtual(player, sheet, expressions, contexts, onTotal, who, null);
            return;
        }

        // An empty expression list makes a zero-slot batch, and nothing is printed.
        Batch batch = new Batch(server, who, expressions.size(), onTotal);
        List<Integer> virtualSlots = new ArrayList<>();
        for (int i = 0; i < expressions.size(); i++) {
            String context = i < contexts.size() ? contexts.get(i) : "";
            // Spaces are stripped after substitution, before the expression goes to Polyhedrals.
            String expr = DiceManager.substitute(sheet, expressions.get(i)).replace(" ", "");
            UUID group = null;
            try {
                // An exception or a null group sends this slot to the virtual roller below rather
                // than dropping it.
                group = PolyhedralsCompat.throwDice((ServerPlayer) player, expr);
            } catch (Throwable t) {
                DndsheetsMod.LOGGER.warn("Polyhedrals couldn't throw {}", expr, t);
            }
            if (group != null) {
                PENDING.put(group, new Pending(batch, i, context, expr, System.currentTimeMillis()));
            } else {
                virtualSlots.add(i);
            }
        }
        // Virtual slots finish at once, but the batch still holds them back until every earlier
        // physical slot has settled.
        for (int slot : virtualSlots) {
            DiceResult output = DiceManager.roll(sheet, expressions.get(slot));
            String context = slot < contexts.size() ? contexts.get(slot) : "";
            // A roll that fails to parse finishes its slot silently with total 0, so later slots
            // are not blocked.
            Component message = output == null ? null
                    : who.copy().append(" rolled a " + new DiceRollFancyPrinter().prettyPrint(output)
                        + (context.isEmpty() ? "" : " (" + context + ")"));
            batch.finish(slot, message, output == null ? 0 : output.getValue());
        }
        // The sound only plays for virtual rolls, because the thrown dice are the physical
        // feedback.
        if (!virtualSlots.isEmpty()) playDiceSound(player);
    }

    /** Rolls virtual dice, and only the roller sees the line. */
    public static void rollPrivate(ServerPlayer player, JsonObject sheet, List<String> expressions, List<String> contexts,
                                   @Nullable IntConsumer onTotal) {
        rollVirtual(player, sheet, expressions, contexts, onTotal, whoComponent(sheet, player), player);
    }

    private static void playDiceSound(Player player) {
        player.level().playSound(null, player.blockPosition(),
                BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("dndsheets:dice")),
                SoundSource.NEUTRAL, 1.0f, 1.0f);
    }

    /**
     * Roll every expression virtually and print one chat line: who " rolled a " each roll joined by " and ".
     * Used when physical dice aren't in play for this roll. The line goes to everyone, or with {@code only}
     * to that player alone.
     */
    private static void rollVirtual(Player player, JsonObject sheet, List<String> expressions, List<String> contexts,
                                    @Nullable IntConsumer onTotal, Component who, @Nullable ServerPlayer only) {
        List<String> printed = new ArrayList<>();
        // Holds the total of the first expression that succeeded, which is not index 0 when
        // earlier ones failed.
        Integer firstTotal = null;
        for (int i = 0; i < expressions.size(); i++) {
            DiceResult output = DiceManager.roll(sheet, expressions.get(i));
            // Failed expressions are left out of the line. The error text only appears when every
            // expression failed.
            if (output == null) continue;
            if (firstTotal == null) firstTotal = output.getValue();
            String context = i < contexts.size() ? contexts.get(i) : "";
            printed.add(new DiceRollFancyPrinter().prettyPrint(output) + (context.isEmpty() ? "" : " (" + context + ")"));
        }
        Component message = printed.isEmpty()
                ? Component.literal("A roll didn't work. Make sure ability scores are set and that the expression is correct.")
                : who.copy().append(" rolled a " + String.join(" and ", printed));
        // roll() has already returned on a null server, so this is only reached with a server.
        if (only != null) only.sendSystemMessage(message);
        else player.getServer().getPlayerList().broadcastSystemMessage(message, false);
        playDiceSound(player);
        if (onTotal != null && firstTotal != null) onTotal.accept(firstTotal);
    }

    /** Polyhedrals finished a group: print the bolded total with its component rolls in parentheses. */
    public static void physicalResult(UUID group, List<Integer> rolls, int total) {
        // Removing first means a group reported twice prints once. A group that already timed out
        // is ignored.
        Pending p = PENDING.remove(group);
        if (p == null) return;
        MutableComponent msg = p.batch.who.copy()
                .append(" rolled ").append(Component.literal(String.valueOf(total)).withStyle(ChatFormatting.BOLD));
        // The rolls are printed as a list, e.g. "1d20+3: [14]".
        String working = p.expression + ": " + rolls;
        msg.append(Component.literal(" (" + working + ")").withStyle(ChatFormatting.GRAY));
        if (!p.context.isEmpty()) msg.append(Component.literal(" - " + p.context));
        // Crit wording only applies to a single die that is a d20. Multi-dice rolls such as
        // advantage never get it.
        if (rolls.size() == 1 && singleD20(p.expression)) {
            if (rolls.get(0) == 20) msg.append(Component.literal(" Critical!").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            else if (rolls.get(0) == 1) msg.append(Component.literal(" Critical fail!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
        p.batch.finish(p.slot, msg, total);
    }

    /**
     * True when the dice counts across all terms add up to exactly one and the last term is a d20.
     * "d20+5" counts 1 (a bare d is one die), so it is true. "2d20" and "1d20+1d4" count 2, so
     * they are false.
     */
    private static boolean singleD20(String expression) {
        Matcher m = Pattern.compile("(\\d*)d(\\d+)").matcher(expression);
        int dice = 0;
        boolean d20 = false;
        while (m.find()) {
            dice += m.group(1).isEmpty() ? 1 : Integer.parseInt(m.group(1));
            d20 = m.group(2).equals("20");
        }
        return dice == 1 && d20;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long now = System.currentTimeMillis();
        PENDING.values().removeIf(p -> {
            // After 60 seconds an unsettled roll is given up on.
            if (now - p.startedAt > 60_000) {
                // Removing through the values view also drops the map entry.
                p.batch.finish(p.slot, null, 0); // unblock the batch for the roll that never resolved.
                return true;
            }
            return false;
        });
    }
}
