// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

/** What a command sees when it runs: the source, the input and the parsed arguments by name. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXED = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class,
            char.class, Character.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);

    /**
     * Holds only source, arguments and command; Brigadier's CommandContext also carries the input,
     * range, nodes, root node and child context, none of which this stub has.
     */
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    /** The parsed value of argument {@code name}; throws IllegalArgumentException if missing or of another class. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No argument '" + name + "' on this command");
        }
        Object result = argument.getResult();
        Class<?> wanted = BOXED.getOrDefault(clazz, clazz);
        if (!wanted.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a "
                    + result.getClass().getSimpleName() + ", not a " + clazz.getSimpleName());
        }
        return (V) result;
    }

    public Command<S> getCommand() {
        return command;
    }
}
