package org.mimefen.chatcontrol.lib.fo.model;

import org.bukkit.command.CommandSender;

/**
 * A Discord user writing into a channel. It has no permissions, and messages to it go nowhere,
 * since Discord is not reached from here.
 */
public final class DiscordSender implements CommandSender {

	private final String name;

	/**
	 * @param name the Discord name
	 */
	public DiscordSender(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void sendMessage(final String message) {
	}

	@Override
	public boolean hasPermission(final String permission) {
		return false;
	}
}
