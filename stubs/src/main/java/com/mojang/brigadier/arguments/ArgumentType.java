// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** Reads one argument's value from the input, leaving the reader just past it. */
public interface ArgumentType<T> {
    /**
     * Has no getExamples, which Brigadier's ArgumentType has with a default of an empty list.
     */
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Completions for this argument when it has no custom provider; none by default. */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
