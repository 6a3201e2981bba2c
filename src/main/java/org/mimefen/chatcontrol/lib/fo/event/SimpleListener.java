package org.mimefen.chatcontrol.lib.fo.event;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;

/**
 * A listener for one event type at a priority set when it is made.
 *
 * @param <T>
 */
public abstract class SimpleListener<T extends Event> implements Listener, EventExecutor {

	private final Class<T> eventClass;
	private final EventPriority priority;

	protected SimpleListener(final Class<T> eventClass, final EventPriority priority) {
		this.eventClass = eventClass;
		this.priority = priority;
	}

	/**
	 * Handle the event
	 *
	 * @param event
	 */
	public abstract void execute(T event);

	/**
	 * Pass the event on to {@link #execute(Event)} when it is of this listener's type
	 */
	@Override
	public final void execute(final Listener listener, final Event event) {
		if (this.eventClass.isInstance(event))
			this.execute(this.eventClass.cast(event));
	}

	/**
	 * Register with the server; cancelled events are not passed on
	 */
	public void register() {
		Bukkit.getPluginManager().registerEvent(this.eventClass, this, this.priority, this, SimplePlugin.getInstance(), true);
	}
}
