// Stand-in for the host's API.
package org.bukkit.event.player;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerCommandSendEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	protected final Collection<String> commands;

	public PlayerCommandSendEvent(final Player player, final Collection<String> commands) {
		super(player);
		this.commands = commands;
	}

	public Collection<String> getCommands() {
		return commands;
	}
}
