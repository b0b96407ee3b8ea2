// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

/** A message that is just a fixed string. */
public class LiteralMessage implements Message {
    private final String text;

    /**
     * No toString is overridden here, so printing this gives Object's default text, whereas
     * Brigadier's LiteralMessage returns the string.
     */
    public LiteralMessage(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
