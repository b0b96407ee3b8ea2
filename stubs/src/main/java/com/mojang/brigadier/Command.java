// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; the returned int is the command's result. */
@FunctionalInterface
public interface Command<S> {
    /** The usual result of a command that did its job once. */
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
