// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.context;

/** An argument's parsed value and the span of input it came from. */
public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
