// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * How far a command line parsed: the context of the nodes matched, the reader left where parsing stopped
 * (it can still read if input was left over), and the errors of the children tried at that point.
 */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    /**
     * Brigadier also has a constructor taking only the context, with an empty reader and no
     * errors; this stub needs all three.
     */
    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The whole input ({@code getString()}), with the cursor where parsing stopped. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    /** Why each child tried where parsing stopped did not fit; empty if none failed. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
