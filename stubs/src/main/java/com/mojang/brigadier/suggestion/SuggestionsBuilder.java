// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the text typed from a start to the end of the input. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final String remainingLowerCase;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, String inputLowerCase, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
        this.remainingLowerCase = inputLowerCase.substring(start);
    }

    /** The text being completed, as typed. */
    public String getRemaining() {
        return remaining;
    }

    /** The text being completed, lower-cased. */
    public String getRemainingLowerCase() {
        return remainingLowerCase;
    }

    /** Offers {@code text} in place of the remaining text; it is skipped if it is exactly what is typed. */
    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    /**
     * The tooltip is ignored here; real Brigadier attaches it to the suggestion it adds.
     */
    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(StringRange.between(start, input.length()), text));
        }
        return this;
    }

    public Suggestions build() {
        return Suggestions.create(input, result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
