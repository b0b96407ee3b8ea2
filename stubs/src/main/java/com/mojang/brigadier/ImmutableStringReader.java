// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

/** Read-only view of a {@link StringReader}: the whole input and a cursor into it. */
public interface ImmutableStringReader {
    /** The whole input. */
    String getString();

    /**
     * Lacks getRemainingLength, getRead and peek(int), which Brigadier's ImmutableStringReader
     * has.
     */
    int getTotalLength();

    int getCursor();

    /** The input from the cursor on. */
    String getRemaining();

    /** Whether at least {@code length} more characters are left. */
    boolean canRead(int length);

    /** Whether any input is left unread. */
    boolean canRead();

    char peek();
}
