package net.veldavia.dndsheets.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Set;

import net.veldavia.dndsheets.DndsheetsMod;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * {@code /dnd help}: lists the dnd command tree as clickable lines, two levels
 * deep (the areas under {@code /dnd}, then the actions of one area). The phrasing
 * is never hardcoded here: every description resolves from the lang key
 * {@code command.dndsheets.help.} followed by the path with {@code .} separators,
 * e.g. {@code command.dndsheets.help.char.create},
 * {@code command.dndsheets.help.monster.spawn}.
 * <p>
 * {@link #warnMissingKeys} logs the entries that have no lang key. Subcommands
 * listed in {@link #HAS_GUI} end with an extra GUI hint.
 */
final class DndHelp {
    private DndHelp() {}

    /** Entries that also get the GUI hint. */
    private static final Set<String> HAS_GUI = Set.of(
            "char", "char improve", "journal", "rolls", "guide", "compendium", "mods",
            "content give", "content list", "monster spawn", "monster encounter",
            "combat start", "combat next", "combat back", "combat end",
            "species choose", "dungeon", "dungeon undopaste", "rp");

    /**
     * Prints the header, then one clickable line per area the source may use. Returns the number
     * of area lines, not counting the header. The help node and non-literal argument children are
     * skipped.
     */
    static int general(CommandSourceStack source) {
        CommandNode<CommandSourceStack> root = root(source);
        source.m_288197_(() -> Component.m_237115_("command.dndsheets.help.header")
                .m_130940_(ChatFormatting.GOLD), false);
        int shown = 0;
        for (CommandNode<CommandSourceStack> area : root.getChildren()) {
            if (area instanceof LiteralCommandNode
                    && !area.getName().equals("help")
                    && area.canUse(source)) {
                send(source, area.getName());
                shown++;
            }
        }
        return shown;
    }

    static int area(CommandSourceStack source, String areaName) {
        CommandNode<CommandSourceStack> area = root(source).getChild(areaName);
        // An unknown or unusable area gets an error that lists the valid area names, and returns
        // 0. Otherwise the area's own line is sent first, and only its usable literal actions are
        // counted.
        if (area == null || !area.canUse(source)) {
            source.m_81352_(Component.m_237110_("command.dndsheets.invalid_value",
                    areaName, String.join(", ", areaNames(source))));
            return 0;
        }
        send(source, areaName);
        int shown = 0;
        for (CommandNode<CommandSourceStack> action : area.getChildren()) {
            if (action instanceof LiteralCommandNode && action.canUse(source)) {
                send(source, areaName + " " + action.getName());
                shown++;
            }
        }
        return shown;
    }

    /** The root children the source may use, as area names. */
    static Iterable<String> areaNames(CommandSourceStack source) {
        // This is the same filter as in general, so the error list in area matches the areas
        // general shows.
        return root(source).getChildren().stream()
                .filter(n -> n instanceof LiteralCommandNode
                        && !n.getName().equals("help")
                        && n.canUse(source))
                .map(CommandNode::getName)
                .toList();
    }

    private static void send(CommandSourceStack source, String path) {
        // The suggested command keeps its trailing space so the player can type arguments straight
        // away. The visible text is trimmed. For example, "char create" suggests "/dnd char create
        // " and shows "/dnd char create".
        String command = "/dnd " + path + " ";
        MutableComponent line = Component.m_237113_(command.trim())
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("command.dndsheets.help.click"))));
        line.m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237115_(key(path)).m_130940_(ChatFormatting.GRAY));
        // Paths match only exactly, with one space between area and action, as built in general
        // and area.
        if (HAS_GUI.contains(path)) {
            line.m_7220_(Component.m_237113_(" "))
                    .m_7220_(Component.m_237115_("command.dndsheets.help.gui_hint")
                            .m_130940_(ChatFormatting.DARK_AQUA));
        }
        source.m_288197_(() -> line, false);
    }

    /** Lang key for a help entry; spaces map to dots. */
    static String key(String path) {
        // For example, "monster spawn" gives "command.dndsheets.help.monster.spawn".
        return "command.dndsheets.help." + path.replace(' ', '.');
    }

    private static CommandNode<CommandSourceStack> root(CommandSourceStack source) {
        return source.m_81377_().m_129892_().m_82094_().getRoot().getChild("dnd");
    }

    /** Logs a warning per root subcommand, and per action outside {@code rp}, missing its help line. */
    static void warnMissingKeys(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandNode<CommandSourceStack> root = dispatcher.getRoot().getChild("dnd");
        // When no dnd root is registered, nothing is checked and nothing is logged.
        if (root == null) {
            return;
        }
        Language language = Language.m_128107_();
        for (CommandNode<CommandSourceStack> area : root.getChildren()) {
            if (!(area instanceof LiteralCommandNode) || area.getName().equals("help")) {
                continue;
            }
            if (!language.m_6722_(key(area.getName()))) {
                DndsheetsMod.LOGGER.warn("Missing help key {}", key(area.getName()));
            }
            // The key for rp itself is still checked above.
            if (area.getName().equals("rp")) {
                // rp's actions are not checked for help keys.
                continue;
            }
            for (CommandNode<CommandSourceStack> action : area.getChildren()) {
                if (!(action instanceof LiteralCommandNode)) {
                    continue;
                }
                String path = area.getName() + " " + action.getName();
                if (!language.m_6722_(key(path))) {
                    DndsheetsMod.LOGGER.warn("Missing help key {}", key(path));
                }
            }
        }
    }
}
