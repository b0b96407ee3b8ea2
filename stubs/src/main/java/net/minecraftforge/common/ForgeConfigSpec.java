// Stand-in for Forge's ForgeConfigSpec, written for this project (not the real class).
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.annotation.Nullable;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A config file's layout: the values a mod defines, with defaults and comments. Values can be read
 * and set only while the spec is loaded. The file is plain text, one {@code key = value} per line
 * (strings and enum names are quoted) with {@code #} comment lines.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Values in the order they were defined. */
    private final List<Object> layout;
    @Nullable
    private Path file;
    private boolean loaded;

    /**
     * Forge's spec is backed by a NightConfig TOML config that the mod loader loads and saves;
     * this stub has no such backing and reads and writes its own key = value text through
     * load(Path).
     */
    private ForgeConfigSpec(List<Object> layout) {
        this.layout = List.copyOf(layout);
        for (Object item : this.layout) {
            if (item instanceof ConfigValue<?> value) value.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Stand-in: loads the values from the file, or writes the defaults there when it does not exist.
     * Missing or invalid entries take their default and the file is written again.
     */
    public void load(Path file) {
        this.file = file;
        boolean rewrite = !Files.exists(file);
        Map<String, String> raw = rewrite ? Map.of() : read(file);
        for (Object item : layout) {
            if (!(item instanceof ConfigValue<?> value)) continue;
            String text = raw.get(value.path);
            rewrite |= !value.load(text);
        }
        loaded = true;
        if (rewrite) save();
    }

    /** Writes the current values to the loaded file. */
    public void save() {
        // Forge's save() fails a null check when no config is attached; this stub just returns.
        if (file == null) return;
        List<String> lines = new ArrayList<>();
        for (Object item : layout) {
            if (!lines.isEmpty()) lines.add("");
            ConfigValue<?> value = (ConfigValue<?>) item;
            value.comment.forEach(line -> lines.add("# " + line));
            lines.add(value.path + " = " + format(value.value));
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not write config {}: {}", file, e.toString());
        }
    }

    private static Map<String, String> read(Path file) {
        Map<String, String> raw = new HashMap<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                int eq = trimmed.indexOf('=');
                if (trimmed.isEmpty() || trimmed.startsWith("#") || eq < 0) continue;
                raw.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            LOGGER.warn("Could not read config {}: {}", file, e.toString());
        }
        return raw;
    }

    private static String format(Object value) {
        if (value instanceof String || value instanceof Enum<?>) {
            String text = value instanceof Enum<?> e ? e.name() : (String) value;
            StringBuilder out = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"' -> out.append("\\\"");
                    case '\\' -> out.append("\\\\");
                    case '\n' -> out.append("\\n");
                    case '\t' -> out.append("\\t");
                    default -> out.append(c);
                }
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** The text of a quoted value with its escapes undone; an unquoted value is taken as it is. */
    private static String unquote(String raw) {
        if (raw.length() < 2 || !raw.startsWith("\"") || !raw.endsWith("\"")) return raw;
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < raw.length() - 1; i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length() - 1) {
                char next = raw.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static class Builder {
        private final List<Object> layout = new ArrayList<>();
        private final Set<String> paths = new HashSet<>();
        private List<String> comment = List.of();

        /** The comment for the next value or section. */
        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), takeComment(), defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), takeComment(), defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), takeComment(), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), takeComment(), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(layout);
        }

        private String fullPath(String path) {
            // Forge splits a path at its dots and nests it under the sections pushed on the
            // builder; this stub has no sections and keeps the whole path as one key.
            if (!paths.add(path)) throw new IllegalArgumentException("Config value defined twice: " + path);
            return path;
        }

        private List<String> takeComment() {
            List<String> taken = comment;
            comment = List.of();
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            layout.add(value);
            return value;
        }
    }

    /** One value of the config. Read and set it only while its spec is loaded. */
    public static class ConfigValue<T> {
        final String path;
        final List<String> comment;
        private final T defaultValue;
        T value;
        @Nullable
        ForgeConfigSpec spec;

        ConfigValue(String path, List<String> comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = Objects.requireNonNull(defaultValue);
            this.value = defaultValue;
        }

        public T get() {
            checkLoaded();
            return value;
        }

        /** Changes the value in memory; the spec's save() writes it. */
        public void set(T value) {
            checkLoaded();
            this.value = Objects.requireNonNull(value);
        }

        private void checkLoaded() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Config value " + path + " used before its config was loaded");
            }
        }

        /** Takes the value from its file text; false (and the default) when absent or invalid. */
        boolean load(@Nullable String raw) {
            T parsed = raw == null ? null : parse(raw);
            // Forge clamps an out-of-range number to the nearest bound; this stub sets the default
            // instead, as it does for an absent or unparsable value.
            value = parsed != null && valid(parsed) ? parsed : defaultValue;
            return parsed != null && valid(parsed);
        }

        boolean valid(T candidate) {
            return true;
        }

        /** The value a line of the file gives, read as the default's type; null when it does not fit. */
        @Nullable
        @SuppressWarnings({"unchecked", "rawtypes"})
        T parse(String raw) {
            try {
                Object parsed;
                if (defaultValue instanceof String) {
                    parsed = unquote(raw);
                } else if (defaultValue instanceof Enum<?> e) {
                    // Enum.valueOf needs the exact constant name, while Forge's defineEnum matches
                    // names ignoring case by default.
                    parsed = Enum.valueOf((Class) e.getDeclaringClass(), unquote(raw));
                } else if (defaultValue instanceof Boolean) {
                    if (!raw.equals("true") && !raw.equals("false")) return null;
                    parsed = Boolean.parseBoolean(raw);
                } else if (defaultValue instanceof Integer) {
                    parsed = Integer.parseInt(raw);
                } else if (defaultValue instanceof Long) {
                    parsed = Long.parseLong(raw);
                } else if (defaultValue instanceof Double) {
                    parsed = Double.parseDouble(raw);
                } else {
                    return null;
                }
                return (T) parsed;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, List<String> comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, List<String> comment, T defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, List<String> comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Integer candidate) {
            return candidate >= min && candidate <= max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, List<String> comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean valid(Double candidate) {
            return candidate >= min && candidate <= max;
        }
    }
}
