// Stands in for the Paper server API: registers listeners and calls their @EventHandler methods, in
// the order they were registered; ignoreCancelled handlers skip cancelled events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private record Handler(Listener listener, Method method, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored; Bukkit ties handlers to their plugin and refuses a plugin
     * that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, h.ignoreCancelled()));
        }
    }

    public void callEvent(Event event) {
        // There are no priorities here, unlike Bukkit; one listener's handlers run in
        // getDeclaredMethods order, which Java leaves unspecified.
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.listener.getClass().getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    public void clear() { handlers.clear(); }
}
