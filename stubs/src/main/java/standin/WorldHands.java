// Stand-in host, written for this project: the player's hands in the world; not Minecraft or Forge.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The player's hands in the world, as the game's input sends them: each click is posted on the
 * client and then, as its packet arrives, on the server; the block or item answers only when the
 * server's event is not cancelled.
 */
final class WorldHands {
    /** Whether the line is one of these hands: "use x y z", "shift use [x y z]", "break x y z", "walk x y z", "hold n". */
    static boolean takes(String line) {
        return line.matches("(shift )?use -?\\d+ -?\\d+ -?\\d+|shift use|(break|walk) \\S+ \\S+ \\S+|hold \\d");
    }

    /** Runs one of these hands as {@code player}; returns what it prints. */
    static List<String> run(Host host, ServerPlayer player, String line) {
        String[] w = line.replace("shift ", "").split("\\s+");
        boolean sneak = line.startsWith("shift ");
        switch (w[0]) {
            case "use" -> {
                if (w.length == 1) useItem(player, sneak);
                else use(player, new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])), sneak);
            }
            case "break" -> breakBlock(player, new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "walk" -> {
                return walk(host, player, new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            }
            default -> player.m_150109_().f_35977_ = Integer.parseInt(w[1]);
        }
        return List.of();
    }

    /** The client's own player when {@code player} is the one at this client, else none (its client is not here). */
    private static Player client(ServerPlayer player) {
        return SimpleChannel.clientPlayer == player ? Minecraft.m_91087_().f_91074_ : null;
    }

    private static void post(Player client, java.util.function.Function<Player, ? extends PlayerInteractEvent> event) {
        if (client != null) MinecraftForge.EVENT_BUS.post(event.apply(client));
    }

    /**
     * "use x y z" (with "shift" first: sneaking): the player turns to the block and right-clicks it
     * with the item in hand. A wooden door, trapdoor or gate opens or shuts, a lever flips; a block
     * that does nothing with a click (or any block, sneaking with an item) lets the item be used.
     */
    private static void use(ServerPlayer player, BlockPos pos, boolean sneak) {
        Player client = client(player);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        for (Player who : client != null ? List.of(player, client) : List.of(player)) {
            face(who, Vec3.m_82512_(pos));
            who.m_20260_(sneak);
        }
        if (client != null) Minecraft.m_91087_().f_91077_ = hit;
        post(client, p -> new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit));
        // Only the event's cancellation is read here. Forge's RightClickBlock also carries
        // separate allow or deny results for the block's use and the item's use, which the game
        // obeys and this stub ignores.
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit))
                && !((!sneak || player.m_21205_().m_41619_()) && useBlock(player.m_284548_(), pos))) {
            // When the block does not answer, the game first lets the held item act on that block;
            // here only the use in the air follows.
            useItem(player);
        }
        player.m_20260_(false);
        if (client != null) client.m_20260_(false);
    }

    /** "use" with no block: a right click with the item in hand, at the air ("shift use": sneaking). */
    static void useItem(ServerPlayer player, boolean sneak) {
        Player client = client(player);
        player.m_20260_(sneak);
        if (client != null) client.m_20260_(sneak);
        useItem(player);
        player.m_20260_(false);
        if (client != null) client.m_20260_(false);
    }

    private static void useItem(ServerPlayer player) {
        post(client(player), p -> new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
    }

    /** A block's own answer to a click: whether it had one. */
    private static boolean useBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        String id = String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()));
        if (state.m_61138_(BlockStateProperties.f_61446_) && !id.startsWith("minecraft:iron_")) {
            boolean open = !state.m_61143_(BlockStateProperties.f_61446_);
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 3);
            if (state.m_61138_(BlockStateProperties.f_61401_)) {
                // A door's other half goes with it.
                BlockPos other = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
                BlockState half = level.m_8055_(other);
                if (half.m_60713_(state.m_60734_())) level.m_7731_(other, half.m_61124_(BlockStateProperties.f_61446_, open), 3);
            }
            return true;
        }
        if (state.m_60734_() instanceof LeverBlock) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, !state.m_61143_(BlockStateProperties.f_61448_)), 3);
            return true;
        }
        return false;
    }

    /** "break x y z": the player hits the block until it breaks, unless that is stopped. */
    private static void breakBlock(ServerPlayer player, BlockPos pos) {
        post(client(player), p -> new PlayerInteractEvent.LeftClickBlock(p, pos));
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos))) return;
        ServerLevel level = player.m_284548_();
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) {
            // The block turns to air at once, with no mining time, no tool check and no drops,
            // unlike a survival-mode break in the game.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * "walk x y z": the player walks there in a straight line, a quarter block each tick, and stops
     * where something holds it back (it is not where it stepped after a tick). Its client's player
     * goes with it. Shows where it stands.
     */
    private static List<String> walk(Host host, ServerPlayer player, Vec3 to) {
        Player client = client(player);
        for (int steps = 0; steps < 4000; steps++) {
            Vec3 at = player.m_20182_();
            double left = at.m_82554_(to);
            if (left < 1e-6) break;
            double f = Math.min(1, 0.25 / left);
            Vec3 step = new Vec3(at.f_82479_ + (to.f_82479_ - at.f_82479_) * f, at.f_82480_ + (to.f_82480_ - at.f_82480_) * f,
                    at.f_82481_ + (to.f_82481_ - at.f_82481_) * f);
            player.m_6034_(step.f_82479_, step.f_82480_, step.f_82481_);
            host.tick();
            Vec3 now = player.m_20182_();
            if (client != null) client.m_6034_(now.f_82479_, now.f_82480_, now.f_82481_);
            if (now.m_82554_(step) > 1e-6) break;
        }
        Vec3 at = player.m_20182_();
        List<String> out = new ArrayList<>();
        out.add(String.format(java.util.Locale.ROOT, "[pos] %.2f %.2f %.2f", at.f_82479_, at.f_82480_, at.f_82481_));
        return out;
    }

    /** Turns a player to look at a point from its eyes. */
    private static void face(Player who, Vec3 at) {
        Vec3 eye = who.m_146892_();
        double dx = at.f_82479_ - eye.f_82479_, dy = at.f_82480_ - eye.f_82480_, dz = at.f_82481_ - eye.f_82481_;
        who.yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        who.xRot = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }
}
