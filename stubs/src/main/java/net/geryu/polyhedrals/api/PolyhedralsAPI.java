// Stand-in for the Polyhedrals API, written for this project from how its code calls it; not the real mod.
package net.geryu.polyhedrals.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;

/**
 * Throws physical dice for a spaceless expression of dice and numbers ({@code 1d20+3},
 * {@code 2d20kh1-1}); the dice are rolled for real and land some ticks later, when a
 * {@link PhysicalRollGroupEvent} is posted.
 */
public final class PolyhedralsAPI {
    /** How long the thrown dice take to land, in server ticks. */
    public static final int LANDING_TICKS = 30;
    private static final Pattern TERM = Pattern.compile("([+-]?)(?:(\\d*)d(\\d+)(?:k([hl])(\\d+))?|(\\d+))");
    /** Stand-in: the dice of every throw; a test may seed it. */
    public static Random random = new Random();

    public static Throw newRoll(String expression) {
        return new Throw(expression);
    }

    /** One throw being set up. */
    public static final class Throw {
        private final String expression;
        private ServerPlayer thrower;

        Throw(String expression) {
            this.expression = expression;
        }

        public Throw underhand(ServerPlayer player, InteractionHand hand) {
            thrower = player;
            return this;
        }

        public Throw broadcast(BroadcastMode mode) {
            return this;
        }

        /** Throws the dice; returns the group id its landing event will carry. */
        public UUID spawn() {
            List<Integer> rolls = new ArrayList<>();
            int total = 0;
            Matcher m = TERM.matcher(expression);
            int end = 0;
            while (m.lookingAt()) {
                int sign = m.group(1).equals("-") ? -1 : 1;
                if (m.group(6) != null) {
                    total += sign * Integer.parseInt(m.group(6));
                } else {
                    int count = m.group(2).isEmpty() ? 1 : Integer.parseInt(m.group(2));
                    List<Integer> faces = new ArrayList<>();
                    for (int i = 0; i < count; i++) faces.add(1 + random.nextInt(Integer.parseInt(m.group(3))));
                    List<Integer> kept = new ArrayList<>(faces);
                    if (m.group(4) != null) {
                        kept.sort(m.group(4).equals("h") ? java.util.Comparator.reverseOrder() : null);
                        kept = kept.subList(0, Math.min(Integer.parseInt(m.group(5)), kept.size()));
                    }
                    rolls.addAll(faces);
                    total += sign * kept.stream().mapToInt(Integer::intValue).sum();
                }
                end = m.end();
                m.region(end, expression.length());
            }
            if (end != expression.length() || end == 0) {
                throw new IllegalArgumentException("Polyhedrals can't throw " + expression);
            }
            UUID group = UUID.randomUUID();
            PhysicalRollGroupEvent landed = new PhysicalRollGroupEvent(group, new PhysicalRollGroupEvent.Result(rolls, total));
            land(thrower.getServer(), LANDING_TICKS, landed);
            return group;
        }

        private static void land(MinecraftServer server, int ticks, PhysicalRollGroupEvent landed) {
            server.execute(() -> {
                if (ticks <= 1) MinecraftForge.EVENT_BUS.post(landed);
                else land(server, ticks - 1, landed);
            });
        }
    }
}
