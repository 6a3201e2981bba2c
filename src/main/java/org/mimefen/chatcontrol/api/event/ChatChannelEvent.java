/*
 * Bukkit event for one message sent into a channel. Unlike the join and leave events, every field
 * but the channel has a setter, so listeners can replace the sender, message, format or recipient
 * set. The recipients set is stored as given, not copied, so edits to it change the caller's set.
 */
package org.mimefen.chatcontrol.api.event;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.mimefen.chatcontrol.api.channel.Channel;

import lombok.Getter;
import lombok.Setter;

/**
 * Fired when a message is sent into a channel; listeners may change the sender, message,
 * format and the (mutable) recipients, or cancel it
 */
@Getter
@Setter
public final class ChatChannelEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final Channel channel;

	private CommandSender sender;
	private String message;
	private String format;
	private Set<Player> recipients;
	private boolean cancelled;

	public ChatChannelEvent(final Channel channel, final CommandSender sender, final String message, final String format, final Set<Player> recipients) {
		// Flagged async when created off the main thread, since Bukkit rejects synchronous events
		// fired from other threads.
		super(!Bukkit.isPrimaryThread());

		this.channel = channel;
		this.sender = sender;
		this.message = message;
		this.format = format;
		this.recipients = recipients;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit looks up this static method on the event class when registering listeners. It returns
	 * the same list as getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
