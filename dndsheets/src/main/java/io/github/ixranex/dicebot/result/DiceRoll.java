/*
 * Keeps the faces and the tag sets as two unmodifiable lists matched by index. Every read goes by
 * die index, and annotate builds a new roll with one more tag on the chosen dice.
 */
package io.github.ixranex.dicebot.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * An annotated roll: the faces of one dice term in the order rolled, each with the MetaData tags
 * the modifiers gave it. A roll is never changed in place; modifiers return a new one.
 */
public class DiceRoll {
    public enum MetaData {
        /** Not counted by the evaluators (drop and keep). */
        DROPPED,
        SUCCESS,
        FAILURE,
        /** This die rolled another die, which follows it (explode). */
        EXPLODED,
        /** This die was rolled again and the new faces added to its own (compound). */
        COMPOUNDED,
        /** Like EXPLODED, but each extra die counts one less (penetrate). */
        PENETRATED,
        CRITICAL_SUCCESS,
        CRITICAL_FAILURE
    }

    private final List<Integer> values;
    private final List<Set<MetaData>> metaData;

    /** Faces with no tags yet. */
    public DiceRoll(List<Integer> values) {
        // nCopies repeats one empty set for every face; the other constructor then gives each face
        // its own copy.
        this(values, Collections.nCopies(values.size(), EnumSet.noneOf(MetaData.class)));
    }

    /** One set of tags per face, in the same order. */
    public DiceRoll(List<Integer> values, List<? extends Set<MetaData>> metaData) {
        // List.copyOf copies the faces and throws NullPointerException on a null face.
        this.values = List.copyOf(values);
        List<Set<MetaData>> copy = new ArrayList<>();
        // EnumSet.copyOf throws IllegalArgumentException on a collection that is empty and not an
        // EnumSet, so empty sets are made with noneOf. Each set is wrapped unmodifiable so that
        // callers of getMetaData cannot change it.
        for (Set<MetaData> tags : metaData) copy.add(Collections.unmodifiableSet(tags.isEmpty()
                ? EnumSet.noneOf(MetaData.class) : EnumSet.copyOf(tags)));
        this.metaData = List.copyOf(copy);
    }

    public int size() {
        return values.size();
    }

    public int getValue(int index) {
        return values.get(index);
    }

    public Set<MetaData> getMetaData(int index) {
        return metaData.get(index);
    }

    public boolean has(int index, MetaData tag) {
        return metaData.get(index).contains(tag);
    }

    /**
     * A copy in which the dice flagged in {@code selected} (one flag per die) also carry
     * {@code tag}.
     */
    public DiceRoll annotate(boolean[] selected, MetaData tag) {
        List<Set<MetaData>> tags = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            Set<MetaData> own = EnumSet.noneOf(MetaData.class);
            own.addAll(metaData.get(i));
            // selected must hold at least size() flags, or ArrayIndexOutOfBoundsException is
            // thrown. Extra flags are ignored, and adding a tag a die already has changes nothing.
            if (selected[i]) own.add(tag);
            tags.add(own);
        }
        return new DiceRoll(values, tags);
    }
}
