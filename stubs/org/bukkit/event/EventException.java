// Stand-in for the host's API.
package org.bukkit.event;

public class EventException extends Exception {
	public EventException(final Throwable cause) {
		super(cause);
	}
}
