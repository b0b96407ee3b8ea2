// Stand-in for Minecraft's Language, written for this project (not the real class).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The English translations: every {@code assets/<namespace>/lang/en_us.json} on the class path for
 * the known namespaces (later files win over earlier entries). Loaded once, on first use.
 */
public class Language {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String[] NAMESPACES = {"minecraft", "dndsheets", "dndsheets_dungeon"};

    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                language = instance;
            }
        }
        return language;
    }

    /** getInstance(). */
    public static Language m_128107_() {
        return getInstance();
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** has(String). */
    public boolean m_6722_(String key) {
        return has(key);
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    private static Language load() {
        Map<String, String> entries = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        for (String namespace : NAMESPACES) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            try {
                Enumeration<URL> files = loader.getResources(path);
                while (files.hasMoreElements()) read(files.nextElement(), entries);
            } catch (IOException e) {
                LOGGER.warn("Could not list {}: {}", path, e.toString());
            }
        }
        return new Language(entries);
    }

    private static void read(URL file, Map<String, String> entries) {
        try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Values are stored as written in this stub, while Minecraft's loader also
                // rewrites %d and %f style format codes to %s.
                if (entry.getValue().isJsonPrimitive()) entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read language file {}: {}", file, e.toString());
        }
    }
}
