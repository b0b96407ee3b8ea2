// Stand-in for Minecraft's HoverEvent, written for this project (not the real class).
package net.minecraft.network.chat;

import java.util.Objects;
import java.util.UUID;
import javax.annotation.Nullable;

/** What hovering over a piece of chat shows: a text, or an entity's name card. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = Objects.requireNonNull(action);
        this.value = Objects.requireNonNull(value);
    }

    public Action<?> getAction() {
        return action;
    }

    /** The value when this event is of the given action, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> wanted) {
        return action == wanted ? (T) value : null;
    }

    /** The kinds of hover content; the type parameter is the kind of value each carries. */
    public static final class Action<T> {
        /** SHOW_TEXT: a component shown as the tooltip. */
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        /** An entity's name card. */
        public static final Action<EntityTooltipInfo> SHOW_ENTITY = new Action<>("show_entity");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        /** The lower-case name used in serialised components. */
        public String getName() {
            return name;
        }

        @Nullable
        static Action<?> byName(String name) {
            // Only show_text and show_entity are known here, so any other name, show_item
            // included, gives null; Minecraft's byName also finds its show_item action.
            if (f_130831_.name.equals(name)) return f_130831_;
            if (SHOW_ENTITY.name.equals(name)) return SHOW_ENTITY;
            return null;
        }
    }

    /**
     * The entity a name card is about. The type is kept as given (an entity type object here, its
     * string form after a trip through JSON), so this class needs nothing from the entity stand-ins.
     */
    public static class EntityTooltipInfo {
        public final Object type;
        public final UUID id;
        @Nullable
        public final Component name;

        public EntityTooltipInfo(Object type, UUID id, @Nullable Component name) {
            this.type = Objects.requireNonNull(type);
            this.id = Objects.requireNonNull(id);
            this.name = name;
        }
    }
}
