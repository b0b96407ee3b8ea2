// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

/** The stand-in bus: listeners by priority, cancelling, static and instance subscribers. */
public class BusImpl implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled,
                            Class<?> type, Consumer<Event> call, long order) { }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad listener " + m);
            }
            Object receiver = isClass ? null : target;
            add(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException r ? r : new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        }
    }

    /** Stand-in: forgets every listener, for a fresh start of the game. */
    public void clear() {
        listeners.clear();
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // As Forge's bus does, the event type is read off the lambda or method reference.
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("No event type for " + listener);
        add(priority, false, type, castingCall(listener));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled,
                                              Class<T> type, Consumer<T> listener) {
        add(priority, receiveCanceled, type, castingCall(listener));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> castingCall(Consumer<T> listener) {
        return e -> ((Consumer<Event>) listener).accept(e);
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled,
                                  Class<?> type, Consumer<Event> call) {
        listeners.add(new Listener(priority, receiveCanceled, type, call, counter++));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> sorted = new ArrayList<>(listeners);
        // Enum order sets priority, so HIGH runs before NORMAL and NORMAL before LOWEST, with ties
        // kept in registration order; this stub's EventPriority lacks Forge's HIGHEST and LOW.
        sorted.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        for (Listener l : sorted) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }
}
