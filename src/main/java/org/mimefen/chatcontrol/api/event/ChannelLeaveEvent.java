/*
 * Bukkit event raised when a player is kicked from a channel, with the player, the channel and the
 * mode. Setting cancelled keeps the player in the channel. One static handler list serves both
 * getHandlers and getHandlerList.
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
 * Fired when a player is kicked from a channel; cancel to keep him in
 */
@Getter
public final class ChannelLeaveEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final Player player;
	private final Channel channel;
	private final ChannelMode mode;

	@Setter
	private boolean cancelled;

	public ChannelLeaveEvent(final Player player, final Channel channel, final ChannelMode mode) {
		// Async exactly when constructed outside the main thread, because Bukkit refuses to fire a
		// synchronous event off the main thread.
		super(!Bukkit.isPrimaryThread());

		this.player = player;
		this.channel = channel;
		this.mode = mode;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
