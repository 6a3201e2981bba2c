// Stand-in for the host's API.
package org.bukkit.event;

public abstract class Event {
	private final boolean async;

	public Event() {
		this(false);
	}

	public Event(final boolean isAsync) {
		this.async = isAsync;
	}

	public abstract HandlerList getHandlers();

	public final boolean isAsynchronous() {
		return async;
	}
}
