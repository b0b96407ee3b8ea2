// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A sorted list of completions, widened to one range of the input. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> suggestions;

    /**
     * Real Brigadier's Suggestions also keep the StringRange they share; this stub keeps only the
     * list.
     */
    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    /** An already finished future with no suggestions. */
    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All the suggestions of {@code input} together, as one list. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions s : input) {
            all.addAll(s.getList());
        }
        return create(command, all);
    }

    /** Widens the suggestions to one common range, drops repeated texts and sorts them ignoring case. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestion s : suggestions) {
            Suggestion wide = s.expand(command, range);
            // Keyed on text, keeping the first; real Brigadier keeps same-text suggestions whose
            // tooltips differ.
            byText.putIfAbsent(wide.getText(), wide);
        }
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        sorted.sort(Comparator.comparing((Suggestion s) -> s.getText().toLowerCase(Locale.ROOT)).thenComparing(Suggestion::getText));
        return new Suggestions(sorted);
    }
}
