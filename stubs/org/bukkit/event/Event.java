// Stand-in for the host's API.
package org.bukkit.event;

public abstract class Event {
	public Event() {
	}

	/** Stand-in: the server runs no thread check, so whether the event is async is not kept. */
	public Event(final boolean isAsync) {
	}

	public abstract HandlerList getHandlers();
}
