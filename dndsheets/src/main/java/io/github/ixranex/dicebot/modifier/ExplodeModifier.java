/*
 * Rebuilds a roll die by die into two matching lists of faces and tag sets. It copies each die,
 * then appends or folds in its extra rolls right after it, so the extra dice sit next to the die
 * that caused them. The selector is asked about one face at a time, and the same Die supplies
 * every extra roll.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;
import io.github.ixranex.dicebot.source.Die;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Rolls the die again for each die whose face the selector picks, and again while the new face is
 * picked too. The kind says what happens to the extra faces: EXPLODED adds them as dice of their
 * own, PENETRATED does the same with one taken off each, COMPOUNDED adds them into the first die.
 * The die that was rolled again carries the kind as its tag. DROPPED dice are left alone.
 */
public class ExplodeModifier implements DiceRollModifier {
    /** Extra rolls stop after this many for one die, so a d1 or a selector that picks every face ends. */
    private static final int MAX_EXTRA = 100;

    private final DiceRoll.MetaData kind;
    private final DiceSelector selector;

    public ExplodeModifier(DiceRoll.MetaData kind, DiceSelector selector) {
        this.kind = kind;
        this.selector = selector;
    }

    @Override
    public DiceRoll modifyRoll(DiceRoll diceRoll, Die die) {
        List<Integer> values = new ArrayList<>();
        List<Set<DiceRoll.MetaData>> tags = new ArrayList<>();
        for (int i = 0; i < diceRoll.size(); i++) {
            int face = diceRoll.getValue(i);
            Set<DiceRoll.MetaData> own = EnumSet.noneOf(DiceRoll.MetaData.class);
            own.addAll(diceRoll.getMetaData(i));
            values.add(face);
            tags.add(own);
            if (diceRoll.has(i, DiceRoll.MetaData.DROPPED)) continue;
            for (int extra = 0; extra < MAX_EXTRA && picks(face); extra++) {
                // The selector looks at the face as rolled, before penetrate takes one off.
                tags.get(tags.size() - 1).add(kind);
                face = die.roll();
                if (kind == DiceRoll.MetaData.COMPOUNDED) {
                    values.set(values.size() - 1, values.get(values.size() - 1) + face);
                } else {
                    // Example, 1d6 penetrating on 6: the 6 is picked, a new 6 adds 5 and is picked
                    // again, then a 2 adds 1, giving faces 6, 5, 1.
                    values.add(kind == DiceRoll.MetaData.PENETRATED ? face - 1 : face);
                    tags.add(EnumSet.noneOf(DiceRoll.MetaData.class));
                }
            }
        }
        return new DiceRoll(values, tags);
    }

    private boolean picks(int face) {
        // Each face is judged as a one-die roll, so highest or lowest with a count of 1 or more
        // picks every face, and only MAX_EXTRA ends the chain.
        return selector.select(new DiceRoll(List.of(face)))[0];
    }
}
