package net.veldavia.dndsheets.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Set;

import net.veldavia.dndsheets.DndsheetsMod;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The {@code /dnd} command tree — dndsheets' single namespace. Commands are grouped into
 * named <em>areas</em>, each attached under {@code /dnd} via {@link #area}.
 * {@link #registerRoot} registers the bare {@code /dnd} node and {@code /dnd help}.
 */
@Mod.EventBusSubscriber(modid = "dndsheets")
public final class DndCommand {

    /** The root literal. */
    public static final String ROOT = "dnd";

    private DndCommand() {}

    /**
     * LOWEST priority, so this count runs after handlers at higher priority have registered their
     * nodes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void logCount(RegisterCommandsEvent event) {
        // Roots and literal nodes are counted separately.
        int roots = 0, literals[] = {0};
        for (var root : event.getDispatcher().getRoot().getChildren()) {
            // Any root whose name starts with "dnd" counts, plus the roll aliases; every other
            // root is skipped.
            if (!root.getName().startsWith(ROOT) && !ROLL_ROOTS.contains(root.getName())) continue;
            roots++;
            // A root is never skipped itself; the only pruned subtree is rp under dnd.
            count(root, false, literals);
        }
        DndsheetsMod.LOGGER.info("dndsheets commands: roots={} literals={}", roots, literals[0]);

        DndHelp.warnMissingKeys(event.getDispatcher());
    }

    /** Top-level roll aliases counted alongside the {@code /dnd} roots. */
    private static final Set<String> ROLL_ROOTS = Set.of("roll", "r", "rollprivate", "rp");

    /**
     * Counts the literal nodes in {@code node}'s subtree. With {@code skipChildren} only the
     * node itself is counted; the {@code rp} child of {@code dnd} is not descended into.
     */
    private static void count(CommandNode<CommandSourceStack> node,
      boolean skipChildren, int[] literals) {
        if (node instanceof LiteralCommandNode<?>) {
            literals[0]++;
        }
        if (skipChildren) {
            return;
        }
        for (var child : node.getChildren()) {
            // rp under dnd is still counted as a literal, but none of its children are.
            boolean insideRoles = node.getName().equals("dnd") && child.getName().equals("rp");
            count(child, insideRoles, literals);
        }
    }

    /**
     * Attaches a named area under {@code /dnd}.
     *
     * @param area the literal builder of the area
     */
    public static void area(RegisterCommandsEvent event,
                            LiteralArgumentBuilder<CommandSourceStack> area) {
        // Each area registers a new dnd literal. The dispatcher merges it into the existing dnd
        // node, so all areas share one root.
        event.getDispatcher().register(Commands.m_82127_(ROOT).then(area));
    }

    /** Shows the help for one area. */
    public static int help(CommandSourceStack source, String area) {
        return DndHelp.area(source, area);
    }

    @SubscribeEvent
    public static void registerRoot(RegisterCommandsEvent event) {
        // Bare /dnd and /dnd help both show the general help. /dnd help <area> shows one area, and
        // the suggestions come from DndHelp.areaNames for the calling source.
        event.getDispatcher().register(
          Commands.m_82127_(ROOT)
            .executes(ctx -> DndHelp.general(ctx.getSource()))
            .then(Commands.m_82127_("help")
              .executes(ctx -> DndHelp.general(ctx.getSource()))
              .then(Commands.m_82129_("area", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                  DndHelp.areaNames(ctx.getSource()), builder))
                .executes(ctx -> DndHelp.area(ctx.getSource(),
                  StringArgumentType.getString(ctx, "area"))))));
    }
}
