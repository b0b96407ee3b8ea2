/*
 * Builds the Brigadier command nodes that let a Dungeon Master inspect and drive the dungeon
 * logic, plus a player command that opens the objectives view. tree() returns the logic subtree
 * for a caller to attach elsewhere. Door, zone and objective take an id and then a target state;
 * the state is checked against a fixed list and the id against the current logic before
 * LogicWorld.dmSet receives them. The trigger verbs pass the same id check and then go to
 * LogicWorld.onDmMessage or dmSet. Id suggestions read LogicStore at tab-completion time.
 */
package net.veldavia.dndsheets.dungeon.command;

import com.google.gson.JsonObject;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.veldavia.dndsheets.command.DndCommand;
import net.veldavia.dndsheets.dungeon.logic.DungeonLogic;
import net.veldavia.dndsheets.dungeon.logic.LogicStore;
import net.veldavia.dndsheets.dungeon.logic.LogicWorld;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The {@code logic} command tree and the {@code objectives} command. */
@Mod.EventBusSubscriber(modid = "dndsheets_dungeon")
public final class LogicCommand {
    /**
     * Only static members; never instantiated.
     */
    private LogicCommand() {}

    /** The {@code logic} subtree. */
    static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // A bare "logic" asks for a SNAPSHOT with the payload "home".
        return Commands.m_82127_("logic")
                .executes(ctx -> dm(ctx, DungeonLogicMessage.Action.SNAPSHOT, "home"))
                .then(Commands.m_82127_("door")
                        .then(id(ids(l -> l.doors.stream().map(d -> d.id).toList()))
                                .then(to(DungeonLogicMessage.Action.DOOR, "open", "close", "toggle"))))
                .then(Commands.m_82127_("zone")
                        .then(id(ids(l -> l.zones.stream().map(z -> z.id).toList()))
                                .then(to(DungeonLogicMessage.Action.ZONE, "hold", "release"))))
                .then(Commands.m_82127_("objective")
                        .then(id(ids(l -> l.objectives.stream().map(o -> o.id).toList()))
                                .then(to(DungeonLogicMessage.Action.OBJECTIVE, "done", "fail", "pending", "reveal", "hide"))))
                .then(trigger("fire", ctx -> dm(ctx, DungeonLogicMessage.Action.FIRE, id(ctx))))
                .then(trigger("reset", ctx -> dm(ctx, DungeonLogicMessage.Action.RESET, id(ctx))))
                .then(trigger("enable", ctx -> triggerAction(ctx, "enable")))
                .then(trigger("disable", ctx -> triggerAction(ctx, "disable")))
                .then(Commands.m_82127_("show").executes(ctx -> {
                    // Sends the logic overlay to the executing player; the literal true is passed
                    // through unchanged.
                    LogicWorld.sendOverlay(ctx.getSource().m_81375_(), true);
                    return 1;
                }))
                .then(Commands.m_82127_("export")
                        .executes(ctx -> export(ctx, null))
                        .then(id(ids(l -> l.zones.stream().map(z -> z.id).toList())).executes(ctx -> export(ctx, id(ctx)))));
    }

    /** The player-facing objectives command. */
    @SubscribeEvent
    public static void registerObjectives(RegisterCommandsEvent event) {
        // Registered through DndCommand.area rather than added to tree(), so players reach it as
        // its own command.
        DndCommand.area(event, Commands.m_82127_("objectives").executes(ctx -> {
            LogicWorld.openObjectives(ctx.getSource().m_81375_());
            return 1;
        }));
    }

    // --- Helpers ------------------------------------------------------------

    private static SuggestionProvider<CommandSourceStack> ids(
            Function<DungeonLogic, List<String>> of) {
        // The function runs on each completion request against LogicStore.get(), so ids added or
        // removed after registration are suggested without rebuilding the tree.
        return (ctx, builder) -> SharedSuggestionProvider.m_82970_(of.apply(LogicStore.get()), builder);
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> id(
            SuggestionProvider<CommandSourceStack> suggest) {
        // string() accepts either a bare word or a quoted phrase, so an id containing characters
        // outside a plain word can still be typed in quotes.
        return Commands.m_82129_("id", StringArgumentType.string()).suggests(suggest);
    }

    /**
     * Reads back the argument named "id"; it only works on paths built with the
     * id(SuggestionProvider) node above.
     */
    private static String id(CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "id");
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> to(
            DungeonLogicMessage.Action action, String... states) {
        // word() takes one unquoted token. Suggestions only offer the listed states and do not
        // restrict input, which is why the value is checked again below.
        return Commands.m_82129_("to", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(states, builder))
                .executes(ctx -> {
                    String to = StringArgumentType.getString(ctx, "to");
                    // Example: "logic door gate opne" fails here with invalid_value, listing
                    // "open, close, toggle", and returns 0 without touching the logic.
                    if (!List.of(states).contains(to)) {
                        ctx.getSource().m_81352_(Component.m_237110_(
                                "command.dndsheets.invalid_value", to, String.join(", ", states)));
                        return 0;
                    }
                    // Derives the kind from the action name, for example DOOR becomes "door". This
                    // matches the case labels in missing and the kind that dmSet receives.
                    // Locale.ROOT keeps the lowercasing independent of the server's locale.
                    String kind = action.name().toLowerCase(Locale.ROOT);
                    // The state is validated before the id, so a command with both a bad state and
                    // an unknown id only reports the state.
                    if (missing(ctx, kind)) return 0;
                    LogicWorld.dmSet(ctx.getSource().m_81375_(), kind, id(ctx), to);
                    return 1;
                });
    }

    private static LiteralArgumentBuilder<CommandSourceStack> trigger(
            String verb, Command<CommandSourceStack> run) {
        // All four trigger verbs share this node shape: the id is suggested from the trigger list,
        // and run is only called when that id exists. Otherwise the command returns 0.
        return Commands.m_82127_(verb).then(id(ids(l -> l.triggers.stream().map(t -> t.id).toList()))
                .executes(ctx -> missing(ctx, "trigger") ? 0 : run.run(ctx)));
    }

    /** An id the logic does not have is reported as no_such, and the command fails. */
    private static boolean missing(CommandContext<CommandSourceStack> ctx, String kind) {
        // Reads the logic fresh on each call, so an id removed between completion and execution is
        // still caught.
        DungeonLogic logic = LogicStore.get();
        String id = id(ctx);
        // Any kind other than door, zone or objective is looked up as a trigger; the trigger verbs
        // rely on this by passing "trigger".
        boolean known = switch (kind) {
            case "door" -> logic.door(id) != null;
            case "zone" -> logic.zone(id) != null;
            case "objective" -> logic.objective(id) != null;
            default -> logic.trigger(id) != null;
        };
        // Example: "logic zone z9 hold" with no zone z9 reports no_such with "z9" and makes the
        // caller return 0.
        if (!known) ctx.getSource().m_81352_(Component.m_237110_("chat.dndsheets.dungeon_logic.no_such", id));
        return !known;
    }

    private static int triggerAction(CommandContext<CommandSourceStack> ctx, String to)
            throws CommandSyntaxException {
        // Passes the verb itself ("enable" or "disable") as the value for the trigger; the
        // existence check has already run in trigger().
        LogicWorld.dmSet(ctx.getSource().m_81375_(), "trigger", id(ctx), to);
        return 1;
    }

    private static int dm(CommandContext<CommandSourceStack> ctx,
                          DungeonLogicMessage.Action action, String payload) throws CommandSyntaxException {
        // The payload is either the fixed "home" or the checked trigger id, depending on the
        // caller.
        LogicWorld.onDmMessage(ctx.getSource().m_81375_(), action, payload);
        return 1;
    }

    private static int export(CommandContext<CommandSourceStack> ctx, String zone)
            throws CommandSyntaxException {
        // The player is resolved before any export work, so the snapshot goes back to the player
        // who ran the command.
        ServerPlayer dm = ctx.getSource().m_81375_();
        String text = LogicWorld.exportText(zone);
        // A null result is treated as an unknown zone id; zone is null for the bare "export" form.
        if (text == null) {
            ctx.getSource().m_81352_(Component.m_237110_(
                    "chat.dndsheets.dungeon_logic.no_such", zone));
            return 0;
        }
        // The exported text is wrapped as the "text" property of the extra object and sent as a
        // snapshot of kind "text".
        JsonObject extra = new JsonObject();
        extra.addProperty("text", text);
        LogicWorld.sendSnapshot(dm, "text", extra);
        return 1;
    }

}
