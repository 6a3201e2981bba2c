package org.mimefen.chatcontrol.api.event;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import lombok.Getter;
import lombok.Setter;

/**
 * Fired before a private message is sent; listeners may change the message and the
 * recipient (null when not on this server), or cancel it
 */
@Getter
@Setter
public final class PrePrivateMessageEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final CommandSender sender;

	private CommandSender recipient;
	private String message;
	private boolean cancelled;

	public PrePrivateMessageEvent(final CommandSender sender, final CommandSender receiver, final String message) {
		super(!Bukkit.isPrimaryThread());

		this.sender = sender;
		this.recipient = receiver;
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
