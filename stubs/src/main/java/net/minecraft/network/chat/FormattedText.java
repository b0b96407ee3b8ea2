// Stand-in for Minecraft's FormattedText, written for this project (not the real interface).
package net.minecraft.network.chat;

/** A piece of text that can be laid out and drawn; components are one kind. */
public interface FormattedText {
    /** The plain text, translations resolved. */
    String getString();
}
