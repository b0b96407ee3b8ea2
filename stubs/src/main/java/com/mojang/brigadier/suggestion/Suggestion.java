// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** One completion: replace {@link #getRange()} of the input with {@link #getText()}. */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The same suggestion over the wider {@code range}, keeping the input text around it. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        String before = command.substring(range.getStart(), this.range.getStart());
        String after = command.substring(this.range.getEnd(), range.getEnd());
        // Real Brigadier carries the suggestion's tooltip over to the widened one; this stub's
        // suggestions have no tooltip.
        return new Suggestion(range, before + text + after);
    }
}
