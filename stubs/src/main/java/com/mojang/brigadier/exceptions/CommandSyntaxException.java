// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command could not be parsed or run; carries its message and, when known, the input and cursor. */
public class CommandSyntaxException extends Exception {
    /** How much input before the cursor {@link #getContext()} shows. */
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    /**
     * Real Brigadier's constructors also take the CommandExceptionType that made the error and
     * return it from getType; this stub keeps only the message.
     */
    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, followed by the position and the input around it when they are known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    /** The message alone, without position. */
    public Message getRawMessage() {
        return message;
    }

    /** Up to {@link #CONTEXT_AMOUNT} characters of input before the cursor, marked {@code <--[HERE]}; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(cursor, input.length());
        int start = Math.max(0, end - CONTEXT_AMOUNT);
        return (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
    }

    /** The whole input, or null. */
    public String getInput() {
        return input;
    }

    /** Where in the input the error is, or -1. */
    public int getCursor() {
        return cursor;
    }
}
