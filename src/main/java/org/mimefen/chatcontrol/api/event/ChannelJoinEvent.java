/*
 * Bukkit event raised when a player joins a channel, carrying the channel, the mode and the
 * player. A listener that sets cancelled stops the join. Its handler list is one static instance,
 * returned by both getHandlers and getHandlerList.
 */
package org.mimefen.chatcontrol.api.event;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;

import lombok.Getter;
import lombok.Setter;

/**
 * Fired when a player joins a channel; cancel to stop the join
 */
@Getter
public final class ChannelJoinEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final Channel channel;
	private final ChannelMode mode;
	private final Player player;

	@Setter
	private boolean cancelled;

	public ChannelJoinEvent(final Channel channel, final ChannelMode mode, final Player player) {
		// Marks the event async when it is built off the main thread. Bukkit throws when a
		// synchronous event is fired from another thread, so the flag must match the firing
		// thread.
		super(!Bukkit.isPrimaryThread());

		this.channel = channel;
		this.mode = mode;
		this.player = player;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
