// Stand-in for the host's API.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
	private static final List<HandlerList> allLists = new ArrayList<>();
	private final List<RegisteredListener> handlers = new ArrayList<>();

	public HandlerList() {
		synchronized (allLists) {
			allLists.add(this);
		}
	}

	public static void unregisterAll() {
		synchronized (allLists) {
			for (final HandlerList list : allLists)
				synchronized (list) {
					list.handlers.clear();
				}
		}
	}

	/**
	 * Registering the same listener twice adds it twice; Bukkit throws IllegalStateException
	 * instead.
	 */
	public synchronized void register(final RegisteredListener listener) {
		handlers.add(listener);
		handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
	}

	public synchronized RegisteredListener[] getRegisteredListeners() {
		return handlers.toArray(new RegisteredListener[0]);
	}
}
