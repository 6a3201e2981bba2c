// Stand-in for the host's API.
package org.bukkit.event.player;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Accepts a null message or completions, which Bukkit's constructor rejects with an exception.
 */
public class PlayerChatTabCompleteEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private final String message;
	private final Collection<String> completions;

	public PlayerChatTabCompleteEvent(final Player who, final String message, final Collection<String> completions) {
		super(who);
		this.message = message;
		this.completions = completions;
	}

	public String getChatMessage() {
		return message;
	}

	public Collection<String> getTabCompletions() {
		return completions;
	}
}
