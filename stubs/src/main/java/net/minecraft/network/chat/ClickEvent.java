// Stand-in for Minecraft's ClickEvent, written for this project (not the real class).
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

/** What clicking a piece of chat does: an action and its text (for example a command to suggest). */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = Objects.requireNonNull(action);
        this.value = Objects.requireNonNull(value);
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only SUGGEST_COMMAND is here; Minecraft also has OPEN_URL, RUN_COMMAND and others, for which
     * byName gives null.
     */
    public enum Action {
        /** Puts the value into the chat input box. */
        SUGGEST_COMMAND;

        /** The lower-case name used in serialised components. */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        static Action byName(String name) {
            for (Action action : values()) {
                if (action.getName().equals(name)) return action;
            }
            return null;
        }
    }
}
