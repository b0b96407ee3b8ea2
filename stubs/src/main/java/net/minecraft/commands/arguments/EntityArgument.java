// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * An entity argument: a player name, or a selector {@code @p @s @a @e @r} with the
 * options {@code type=} and {@code limit=} ({@code @e[type=minecraft:zombie,limit=1]}).
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_ENTITY =
            new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.entity"));
    private static final SimpleCommandExceptionType TOO_MANY =
            new SimpleCommandExceptionType(Component.m_237115_("argument.entity.toomany"));
    private static final DynamicCommandExceptionType UNKNOWN_OPTION =
            new DynamicCommandExceptionType(o -> Component.m_237110_("argument.entity.options.unknown", o));

    private EntityArgument() {
    }

    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<? extends Entity> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
        if (found.isEmpty()) throw NO_ENTITY.create();
        if (found.size() > 1) throw TOO_MANY.create();
        return found.get(0);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Selector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.read();
            selector = new Selector(kind, null);
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    String key = reader.readUnquotedString();
                    reader.expect('=');
                    int valueStart = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    String value = reader.getString().substring(valueStart, reader.getCursor());
                    switch (key) {
                        case "type" -> selector.type = ResourceLocation.m_135820_(value);
                        case "limit" -> selector.limit = Integer.parseInt(value);
                        default -> {
                            reader.setCursor(start);
                            throw UNKNOWN_OPTION.createWithContext(reader, key);
                        }
                    }
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
        } else {
            // Anything not starting with @ is taken as a player name; the game also accepts an
            // entity UUID here.
            selector = new Selector('n', reader.readUnquotedString());
        }
        if ((selector.kind == 'a' || selector.kind == 'e') && selector.limit != 1) {
            reader.setCursor(start);
            throw TOO_MANY.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@p", "@s", "@a", "@e", "@r"));
        if (ctx.getSource() instanceof CommandSourceStack source) {
            source.m_81377_().m_6846_().m_11314_().forEach(p -> names.add(p.m_6302_()));
        }
        return SharedSuggestionProvider.m_82970_(names, builder);
    }

    /** A parsed selector, resolved against a source when the command runs. */
    public static class Selector {
        private final char kind;
        private final String name;
        private ResourceLocation type;
        private int limit = Integer.MAX_VALUE;

        Selector(char kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        public List<? extends Entity> find(CommandSourceStack source) {
            Vec3 at = source.m_81371_();
            Function<Entity, Double> distance = e -> e.m_20182_().m_82557_(at);
            List<Entity> found = new ArrayList<>();
            switch (kind) {
                case 's' -> {
                    if (source.m_81373_() != null) found.add(source.m_81373_());
                }
                case 'n' -> {
                    ServerPlayer p = source.m_81377_().m_6846_().m_11255_(name);
                    if (p != null) found.add(p);
                }
                case 'p', 'a', 'r' -> found.addAll(source.m_81377_().m_6846_().m_11314_());
                // Only the source's level, dead entities included; the game's @e skips dead
                // entities and searches every level unless a position or distance option is given.
                case 'e' -> found.addAll(source.m_81372_().entities());
                default -> { }
            }
            if (type != null) {
                EntityType<?> wanted = BuiltInRegistries.f_256780_.m_7745_(type);
                found.removeIf(e -> e.m_6095_() != wanted);
            }
            // Every selector is sorted nearest first, so @e[limit=1] gives the nearest match; the
            // game keeps @a and @e in arbitrary order unless sort= is given.
            found.sort(Comparator.comparing(distance));
            // @r gives the nearest player, as @p does; the game picks a random one.
            int max = kind == 'p' || kind == 'r' ? 1 : limit;
            return found.subList(0, Math.min(max, found.size()));
        }
    }
}
