// Stand-in host, written for this project: loads the mods and runs the stand-in game; not Minecraft or Forge.
package standin;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusImpl;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

/**
 * Finds the mods as Forge does: every class root holding a META-INF/mods.toml is scanned; each
 * {@code @Mod} class is constructed with its own MOD bus, and each {@code @Mod.EventBusSubscriber}
 * class is registered, by its mod id, on that MOD bus or on the FORGE bus.
 */
public final class ModLoader {
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final List<Object> mods = new ArrayList<>();
    private final List<Class<?>> classes = new ArrayList<>();

    public void load() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            for (String name : classNames(tomls.nextElement())) {
                try {
                    classes.add(Class.forName(name, false, loader));
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("Cannot load " + name, e);
                }
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) modBuses.put(mod.value(), new BusImpl());
        }
        // Mods are constructed in the order their class roots and class files were found, with no
        // sorting by the dependencies declared in mods.toml, unlike Forge, which orders mods by
        // those dependencies.
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModLoadingContext.set(new ModLoadingContext(mod.value(), modBuses.get(mod.value())));
            try {
                mods.add(c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.value(), e.getCause() != null ? e.getCause() : e);
            } finally {
                ModLoadingContext.set(null);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            // The subscriber's side is never checked, so every subscriber is registered on this
            // client and server in one, unlike Forge, which skips a subscriber whose annotation
            // names only the dedicated server.
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBuses.get(sub.modid()) : MinecraftForge.EVENT_BUS;
            if (bus == null) throw new IllegalStateException(c.getName() + " subscribes for unknown mod " + sub.modid());
            bus.register(c);
        }
    }

    /** The mods' classes that carry {@code annotation}, as the annotation scan found them. */
    public List<Class<?>> classesWith(Class<? extends java.lang.annotation.Annotation> annotation) {
        return classes.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }

    /** Posts an event on every mod's MOD bus, in load order. */
    public void postModBus(Event event) {
        modBuses.values().forEach(bus -> bus.post(event));
    }

    public IEventBus modBus(String modId) {
        return modBuses.get(modId);
    }

    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String entry = e.nextElement().getName();
                    if (entry.endsWith(".class") && !entry.contains("-")) names.add(toClassName(entry));
                }
            }
            return names;
        }
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(p -> p.endsWith(".class") && !p.contains("-"))
                    .forEach(p -> names.add(toClassName(p)));
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
