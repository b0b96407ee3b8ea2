// Stand-in for Minecraft's Component, written for this project (not the real interface).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** A chat text: contents, style and siblings. See {@link MutableComponent}. */
public interface Component extends FormattedText, com.mojang.brigadier.Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(MutableComponent.Kind.LITERAL, text, MutableComponent.NO_ARGS);
    }

    /** literal(String). */
    static MutableComponent m_237113_(String text) {
        return literal(text);
    }

    /** A text looked up by key in the language; a missing key shows the key itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, MutableComponent.NO_ARGS);
    }

    /** translatable(String). */
    static MutableComponent m_237115_(String key) {
        return translatable(key);
    }

    /** A translated text whose %s / %1$s slots take the arguments (components or plain values). */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, args);
    }

    /** translatable(String, Object...). */
    static MutableComponent m_237110_(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** empty(). */
    static MutableComponent m_237119_() {
        return empty();
    }

    /** keybind(String): the name of the key a key mapping is bound to. */
    static MutableComponent m_237117_(String keyMappingName) {
        return new MutableComponent(MutableComponent.Kind.KEYBIND, keyMappingName, MutableComponent.NO_ARGS);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** A new component with the same contents, style and siblings. */
    MutableComponent copy();

    /** copy(). */
    default MutableComponent m_6881_() {
        return copy();
    }

    /**
     * Components to and from JSON text, keeping contents (text, translation key and arguments, key
     * mapping name), colour, bold, italic, click, hover, insertion and siblings.
     */
    final class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        public static String toJson(Component component) {
            return GSON.toJson(toTree(component));
        }

        /** The component in the JSON text, or null for a JSON null. */
        @Nullable
        public static MutableComponent fromJson(String json) {
            JsonElement tree = JsonParser.parseString(json);
            return tree.isJsonNull() ? null : fromTree(tree);
        }

        private static JsonObject toTree(Component component) {
            JsonObject out = new JsonObject();
            if (component instanceof MutableComponent m) {
                switch (m.kind) {
                    case LITERAL -> out.addProperty("text", m.text);
                    case KEYBIND -> out.addProperty("keybind", m.text);
                    case TRANSLATABLE -> {
                        out.addProperty("translate", m.text);
                        if (m.args.length > 0) {
                            JsonArray with = new JsonArray();
                            for (Object arg : m.args) with.add(argToTree(arg));
                            out.add("with", with);
                        }
                    }
                }
            } else {
                out.addProperty("text", component.getString());
            }
            writeStyle(component.getStyle(), out);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(toTree(sibling));
                out.add("extra", extra);
            }
            return out;
        }

        private static JsonElement argToTree(@Nullable Object arg) {
            if (arg instanceof Component component) return toTree(component);
            // Numbers and booleans stay JSON numbers and booleans here; Minecraft's serializer
            // writes every argument that is not a component as a JSON string.
            if (arg instanceof Number number) return new JsonPrimitive(number);
            if (arg instanceof Boolean bool) return new JsonPrimitive(bool);
            return new JsonPrimitive(String.valueOf(arg));
        }

        private static void writeStyle(Style style, JsonObject out) {
            if (style.namedColor != null) out.addProperty("color", style.namedColor.getName());
            if (style.rgb != null) out.addProperty("color", String.format("#%06X", style.rgb));
            if (style.bold != null) out.addProperty("bold", style.bold);
            if (style.italic != null) out.addProperty("italic", style.italic);
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.getAction().getName());
                click.addProperty("value", style.clickEvent.getValue());
                out.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                HoverEvent.Action<?> action = style.hoverEvent.getAction();
                JsonObject hover = new JsonObject();
                hover.addProperty("action", action.getName());
                if (action == HoverEvent.Action.f_130831_) {
                    hover.add("contents", toTree(style.hoverEvent.getValue(HoverEvent.Action.f_130831_)));
                } else {
                    HoverEvent.EntityTooltipInfo info = style.hoverEvent.getValue(HoverEvent.Action.SHOW_ENTITY);
                    JsonObject entity = new JsonObject();
                    entity.addProperty("type", String.valueOf(info.type));
                    entity.addProperty("id", info.id.toString());
                    if (info.name != null) entity.add("name", toTree(info.name));
                    hover.add("contents", entity);
                }
                out.add("hoverEvent", hover);
            }
            if (style.insertion != null) out.addProperty("insertion", style.insertion);
        }

        private static MutableComponent fromTree(JsonElement tree) {
            if (tree.isJsonPrimitive()) return Component.literal(tree.getAsString());
            // A JSON array is refused here; Minecraft's parser reads its first element as the
            // component and appends the rest as siblings.
            if (!tree.isJsonObject()) throw new JsonParseException("Not a component: " + tree);
            JsonObject in = tree.getAsJsonObject();
            MutableComponent out;
            if (in.has("text")) {
                out = Component.literal(in.get("text").getAsString());
            } else if (in.has("translate")) {
                Object[] args = MutableComponent.NO_ARGS;
                if (in.has("with")) {
                    JsonArray with = in.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = argFromTree(with.get(i));
                }
                out = Component.translatable(in.get("translate").getAsString(), args);
            } else if (in.has("keybind")) {
                out = Component.m_237117_(in.get("keybind").getAsString());
            } else {
                throw new JsonParseException("Component without text, translate or keybind: " + tree);
            }
            out.setStyle(readStyle(in));
            if (in.has("extra")) {
                for (JsonElement sibling : in.getAsJsonArray("extra")) out.append(fromTree(sibling));
            }
            return out;
        }

        private static Object argFromTree(JsonElement arg) {
            if (arg.isJsonObject()) return fromTree(arg);
            JsonPrimitive primitive = arg.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isNumber()) {
                String number = primitive.getAsString();
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                long value = Long.parseLong(number);
                return value == (int) value ? (Object) (int) value : (Object) value;
            }
            return primitive.getAsString();
        }

        private static Style readStyle(JsonObject in) {
            Style style = Style.f_131099_;
            if (in.has("color")) {
                String color = in.get("color").getAsString();
                if (color.startsWith("#")) {
                    // A malformed hex colour such as #zz throws NumberFormatException out of
                    // fromJson here; Minecraft's parser leaves the colour unset.
                    style = style.withColor(Integer.parseInt(color.substring(1), 16));
                } else {
                    for (ChatFormatting format : ChatFormatting.values()) {
                        if (!format.isFormat() && format.getName().equals(color)) style = style.m_131140_(format);
                    }
                }
            }
            if (in.has("bold")) style = style.withBold(in.get("bold").getAsBoolean());
            if (in.has("italic")) style = style.withItalic(in.get("italic").getAsBoolean());
            if (in.has("clickEvent")) {
                JsonObject click = in.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.byName(click.get("action").getAsString());
                if (action != null) style = style.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
            }
            if (in.has("hoverEvent")) {
                JsonObject hover = in.getAsJsonObject("hoverEvent");
                HoverEvent.Action<?> action = HoverEvent.Action.byName(hover.get("action").getAsString());
                JsonElement contents = hover.get("contents");
                if (action == HoverEvent.Action.f_130831_) {
                    style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.f_130831_, fromTree(contents)));
                } else if (action == HoverEvent.Action.SHOW_ENTITY) {
                    JsonObject entity = contents.getAsJsonObject();
                    style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ENTITY,
                            new HoverEvent.EntityTooltipInfo(entity.get("type").getAsString(),
                                    UUID.fromString(entity.get("id").getAsString()),
                                    entity.has("name") ? fromTree(entity.get("name")) : null)));
                }
            }
            if (in.has("insertion")) style = style.withInsertion(in.get("insertion").getAsString());
            return style;
        }
    }
}
