package org.mimefen.chatcontrol.api.event;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import lombok.Getter;

/**
 * Fired after a private message was delivered
 */
@Getter
public final class PostPrivateMessageEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	private final CommandSender sender;

	/**
	 * The receiver, null when on another server
	 */
	private final CommandSender receiver;

	private final String receiverName;

	/**
	 * The raw message, or the formatted JSON for a receiver on another server
	 */
	private final String message;

	/**
	 * A message delivered on this server
	 */
	public PostPrivateMessageEvent(final CommandSender sender, final CommandSender receiver, final String message) {
		this(sender, receiver, receiver.getName(), message);
	}

	/**
	 * A message delivered to a player on another server
	 */
	public PostPrivateMessageEvent(final CommandSender sender, final String receiverName, final String message) {
		this(sender, null, receiverName, message);
	}

	private PostPrivateMessageEvent(final CommandSender sender, final CommandSender receiver, final String receiverName, final String message) {
		super(!Bukkit.isPrimaryThread());

		this.sender = sender;
		this.receiver = receiver;
		this.receiverName = receiverName;
		this.message = message;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
