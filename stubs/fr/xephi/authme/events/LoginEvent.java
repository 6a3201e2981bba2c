// Stand-in for the AuthMe plug-in's API.
package fr.xephi.authme.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LoginEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private final Player player;

	public LoginEvent(final Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
