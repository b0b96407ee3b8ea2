// Stand-in for Brigadier, written for this project: not the real library.
package com.mojang.brigadier.exceptions;

/** Marks a kind of {@link CommandSyntaxException}; each exception remembers the type that made it. */
public interface CommandExceptionType {
}
