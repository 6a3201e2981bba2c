// Stand-in for the host: the plain server's plug-in manager.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/** The installed plug-ins and the events: handlers run by priority, LOWEST to MONITOR. */
final class StandinPluginManager implements PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	void add(final Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	@Override
	public Plugin getPlugin(final String name) {
		return plugins.get(name);
	}

	@Override
	public void callEvent(final Event event) {
		// Handlers run on any thread here; Bukkit's SimplePluginManager throws
		// IllegalStateException for a synchronous event called off the main thread.
		for (final RegisteredListener registered : event.getHandlers().getRegisteredListeners())
			try {
				registered.callEvent(event);
			} catch (final Throwable ex) {
				Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + registered.getPlugin().getName(),
						ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex);
			}
	}

	@Override
	public void registerEvents(final Listener listener, final Plugin plugin) {
		// Only the listener class's own methods are scanned here; Bukkit also takes inherited
		// public ones and refuses a plug-in that is not enabled.
		for (final Method method : listener.getClass().getDeclaredMethods()) {
			final EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
					|| !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				continue;
			final Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
			method.setAccessible(true);
			registerEvent(eventClass, listener, handler.priority(), (owner, event) -> {
				if (eventClass.isInstance(event))
					try {
						method.invoke(owner, event);
					} catch (final InvocationTargetException ex) {
						throw new EventException(ex.getCause());
					} catch (final IllegalAccessException ex) {
						throw new EventException(ex);
					}
			}, plugin, handler.ignoreCancelled());
		}
	}

	@Override
	public void registerEvent(final Class<? extends Event> event, final Listener listener, final EventPriority priority, final EventExecutor executor,
			final Plugin plugin, final boolean ignoreCancelled) {
		handlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
	}

	/** The handler list the event class (or the nearest superclass that declares one) holds, as the real server finds it. */
	private static HandlerList handlerList(final Class<?> eventClass) {
		try {
			final Method method = eventClass.getDeclaredMethod("getHandlerList");
			method.setAccessible(true);
			return (HandlerList) method.invoke(null);
		} catch (final NoSuchMethodException ex) {
			final Class<?> parent = eventClass.getSuperclass();
			if (parent != null && parent != Event.class && Event.class.isAssignableFrom(parent))
				return handlerList(parent);
			throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
		} catch (final ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
