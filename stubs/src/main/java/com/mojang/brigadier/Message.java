// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier;

/** Text shown to the player, such as an error message or a suggestion tooltip. */
public interface Message {
    /** The plain text of this message. */
    String getString();
}
