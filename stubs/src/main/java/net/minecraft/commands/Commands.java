// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.fml.ModList;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * The server's command dispatcher, with the vanilla commands scenes need: /summon (with its NBT), /damage, /give,
 * /setblock and /item replace (armour), and Curios's /curios replace.
 */
public class Commands {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> Component.m_237110_("argument.item.id.invalid", id));
    private static final DynamicCommandExceptionType UNKNOWN_ENTITY =
            new DynamicCommandExceptionType(id -> Component.m_237110_("entity.not_summonable", id));
    private static final DynamicCommandExceptionType UNKNOWN_SLOT =
            new DynamicCommandExceptionType(slot -> Component.m_237110_("slot.unknown", slot));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(m_82127_("summon")
                .requires(s -> s.hasPermission(2))
                .then(m_82129_("entity", token())
                        .executes(ctx -> summon(ctx, ctx.getSource().m_81371_()))
                        .then(m_82129_("x", token())
                                .then(m_82129_("y", token())
                                        .then(m_82129_("z", token())
                                                .executes(ctx -> summon(ctx, coordinates(ctx)))
                                                .then(m_82129_("nbt", StringArgumentType.greedyString())
                                                        .executes(ctx -> summon(ctx, coordinates(ctx),
                                                                ctx.getArgument("nbt", String.class)))))))));
        dispatcher.register(m_82127_("damage")
                .requires(s -> s.hasPermission(2))
                .then(m_82129_("target", EntityArgument.m_91449_())
                        .then(m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    Entity target = EntityArgument.m_91452_(ctx, "target");
                                    // The amount takes whole numbers only, and nothing is
                                    // reported; the game takes a decimal amount and an optional
                                    // damage type and source, and reports success or an
                                    // invulnerable target.
                                    target.m_6469_(target.m_269291_().m_269264_(), IntegerArgumentType.getInteger(ctx, "amount"));
                                    return 1;
                                }))));
        dispatcher.register(m_82127_("give")
                .requires(s -> s.hasPermission(2))
                .then(m_82129_("target", EntityArgument.m_91449_())
                        .then(m_82129_("item", item())
                                .executes(ctx -> give(ctx, 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        dispatcher.register(m_82127_("setblock")
                .requires(s -> s.hasPermission(2))
                .then(m_82129_("x", token()).then(m_82129_("y", token()).then(m_82129_("z", token())
                        .then(m_82129_("block", token()).executes(Commands::setblock))))));
        dispatcher.register(m_82127_("item")
                .requires(s -> s.hasPermission(2))
                .then(m_82127_("replace").then(m_82127_("entity").then(m_82129_("targets", EntityArgument.m_91449_())
                        .then(m_82129_("slot", token()).then(m_82127_("with")
                                .then(m_82129_("item", item()).executes(Commands::replaceArmor))))))));
        // The Curios mod's command, when Curios is loaded.
        if (ModList.get().isLoaded("curios")) dispatcher.register(m_82127_("curios")
                .requires(s -> s.hasPermission(2))
                .then(m_82127_("replace").then(m_82129_("slot", token()).then(m_82129_("index", IntegerArgumentType.integer(0))
                        .then(m_82129_("targets", EntityArgument.m_91449_()).then(m_82127_("with")
                                .then(m_82129_("item", item()).executes(Commands::replaceCurio))))))));
    }

    /** /item replace entity target armor.head|chest|legs|feet with item: the entity wears it. */
    private static int replaceArmor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "targets");
        String slot = ctx.getArgument("slot", String.class);
        // Only the four armour slots are known; the game's slot argument also names hand, hotbar,
        // inventory and container slots, and /item replace takes an optional count.
        EquipmentSlot armor = switch (slot) {
            case "armor.head" -> EquipmentSlot.HEAD;
            case "armor.chest" -> EquipmentSlot.CHEST;
            case "armor.legs" -> EquipmentSlot.LEGS;
            case "armor.feet" -> EquipmentSlot.FEET;
            default -> null;
        };
        if (armor == null || !(target instanceof LivingEntity living)) throw UNKNOWN_SLOT.create(slot);
        living.m_8061_(armor, ctx.getArgument("item", ItemStack.class));
        return replaced(ctx, target);
    }

    /** /curios replace slot index target with item: the item goes into that Curios slot. */
    private static int replaceCurio(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "targets");
        String slot = ctx.getArgument("slot", String.class);
        int at = ICuriosItemHandler.slotOf(slot, IntegerArgumentType.getInteger(ctx, "index"));
        if (at < 0 || !(target instanceof LivingEntity living)) throw UNKNOWN_SLOT.create(slot);
        CuriosApi.getCuriosInventory(living).ifPresent(slots -> slots.equip(at, ctx.getArgument("item", ItemStack.class)));
        return replaced(ctx, target);
    }

    private static int replaced(CommandContext<CommandSourceStack> ctx, Entity target) {
        ItemStack stack = ctx.getArgument("item", ItemStack.class);
        ctx.getSource().m_288197_(() -> Component.m_237110_("commands.item.entity.set.success.single", target.m_5446_(),
                Component.m_237115_(stack.m_41720_().m_5524_())), true);
        return 1;
    }

    /** /setblock x y z block[state]: the block state there, as written. */
    private static int setblock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Vec3 at = coordinates(ctx);
        BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // There is no destroy or keep mode, and success is sent even when the block was already
        // there; the game's /setblock fails in that case.
        ctx.getSource().m_81372_().m_7731_(pos, BlockStateParser.m_245437_(BuiltInRegistries.f_256975_.m_255303_(),
                ctx.getArgument("block", String.class), false).f_234748_(), 3);
        ctx.getSource().m_288197_(() -> Component.m_237110_("commands.setblock.success", pos.m_123341_(), pos.m_123342_(),
                pos.m_123343_()), true);
        return 1;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return m_82127_(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return m_82129_(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: a typed command, with or without its slash. */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return m_242674_(dispatcher.parse(command, source), command);
    }

    /**
     * performCommand: posts CommandEvent with the parse results (a listener may swap them or
     * cancel), then runs them; an error goes back to the source as a failure line.
     */
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandEvent event = new CommandEvent(parse);
        // The exception a cancelling listener may set on the event is ignored; Forge rethrows it
        // into the error handling below.
        if (MinecraftForge.EVENT_BUS.post(event)) return 1;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // Shows all of the input up to the cursor and drops the rest; the game shows at
                // most the last 10 characters after an ellipsis, then the rest underlined in red.
                source.m_81352_(Component.m_237113_(e.getInput().substring(0, cursor))
                        .m_7220_(Component.m_237115_("command.context.here")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC)));
            }
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237110_("command.failed", String.valueOf(e)));
            return 0;
        }
    }

    /** An argument that reads up to the next space. */
    private static ArgumentType<String> token() {
        return reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };
    }

    /** An item argument: an id, then an optional tag in braces ({@code minecraft:stick{key:"a"}}). */
    private static ArgumentType<ItemStack> item() {
        return reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '{') reader.skip();
            String id = reader.getString().substring(start, reader.getCursor());
            ResourceLocation key = ResourceLocation.m_135820_(id);
            Item item = key == null || !BuiltInRegistries.f_257033_.m_7804_(key) ? null : BuiltInRegistries.f_257033_.m_7745_(key);
            if (item == null) {
                reader.setCursor(start);
                throw UNKNOWN_ITEM.createWithContext(reader, id);
            }
            ItemStack stack = new ItemStack(item, 1);
            if (reader.canRead() && reader.peek() == '{') {
                int from = reader.getCursor(), depth = 0;
                char quote = 0;
                do {
                    char c = reader.read();
                    if (quote != 0) {
                        if (c == '\\') reader.skip();
                        else if (c == quote) quote = 0;
                    } else if (c == '"' || c == '\'') {
                        quote = c;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}') {
                        depth--;
                    }
                } while (depth > 0 && reader.canRead());
                stack.m_41751_(TagParser.m_129359_(reader.getString().substring(from, reader.getCursor())));
            }
            return stack;
        };
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        ItemStack stack = ctx.getArgument("item", ItemStack.class);
        // A target that is not a player gets nothing but the success message is still sent; the
        // game's /give accepts only players.
        if (target instanceof Player player) {
            // One stack of the whole count, capped at 6400 for every item; the game splits it into
            // full stacks, drops what does not fit and caps the count at 100 stacks of that item.
            ItemStack given = new ItemStack(stack.m_41720_(), count);
            if (stack.m_41783_() != null) given.m_41751_(stack.m_41783_().m_6426_());
            player.m_150109_().m_36054_(given);
        }
        ctx.getSource().m_288197_(() -> Component.m_237110_("commands.give.success.single", count,
                Component.m_237115_(stack.m_41720_().m_5524_()), target.m_5446_()), true);
        return 1;
    }

    private static Vec3 coordinates(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Vec3 at = ctx.getSource().m_81371_();
        return new Vec3(coordinate(ctx, "x", at.f_82479_), coordinate(ctx, "y", at.f_82480_),
                coordinate(ctx, "z", at.f_82481_));
    }

    /** A number, or "~" / "~n" relative to the source. */
    private static double coordinate(CommandContext<CommandSourceStack> ctx, String name, double base)
            throws CommandSyntaxException {
        String text = ctx.getArgument(name, String.class);
        // Only plain numbers and ~ forms are read; the game's coordinate arguments also take ^
        // local coordinates, which fail to parse here.
        boolean relative = text.startsWith("~");
        String number = relative ? text.substring(1) : text;
        StringReader reader = new StringReader(number.isEmpty() ? "0" : number);
        double value = reader.readDouble();
        return relative ? base + value : value;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 at) throws CommandSyntaxException {
        return summon(ctx, at, null);
    }

    /** /summon, with the entity's data read from {@code nbt} (SNBT) when given. */
    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 at, @Nullable String nbt)
            throws CommandSyntaxException {
        String id = ctx.getArgument("entity", String.class);
        ResourceLocation key = ResourceLocation.m_135820_(id);
        EntityType<?> type = key == null ? null : BuiltInRegistries.f_256780_.m_7745_(key);
        // Unlike the game's /summon, nothing checks that the type is summonable or the position in
        // bounds, mobs summoned without data are not finalized, and passengers in the data are not
        // spawned.
        Entity entity = type == null ? null : type.m_20615_(ctx.getSource().m_81372_());
        if (entity == null) throw UNKNOWN_ENTITY.create(id);
        if (nbt != null) entity.m_20258_(TagParser.m_129359_(nbt));
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        ctx.getSource().m_81372_().m_7967_(entity);
        ctx.getSource().m_288197_(() -> Component.m_237110_("commands.summon.success", entity.m_5446_()), true);
        return 1;
    }
}
