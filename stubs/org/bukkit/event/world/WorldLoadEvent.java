// Stand-in for the host's API.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Extends Event directly here; Bukkit's WorldLoadEvent extends WorldEvent.
 */
public class WorldLoadEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private final World world;

	public WorldLoadEvent(final World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
