// Stand-in for the host's API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private boolean cancel;

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(final boolean cancel) {
		this.cancel = cancel;
	}

	private String message;

	public PlayerCommandPreprocessEvent(final Player player, final String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Null or empty commands are accepted here; Bukkit rejects both with IllegalArgumentException.
	 */
	public void setMessage(final String message) {
		this.message = message;
	}
}
