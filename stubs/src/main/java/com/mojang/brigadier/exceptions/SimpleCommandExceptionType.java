// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/** An error with a fixed message. */
public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    /** The error, without a position in the input. */
    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }

    /** The error, placed at the reader's cursor. */
    public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }
}
