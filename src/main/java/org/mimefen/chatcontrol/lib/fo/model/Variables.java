package org.mimefen.chatcontrol.lib.fo.model;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Fills in the variables that depend on who sends a message.
 */
public final class Variables {

	private Variables() {
	}

	/**
	 * Replace {player} (the sender's name), {display_name} and {world} (empty when the sender
	 * is not a player) in the message
	 *
	 * @param message
	 * @param sender a player, the console or any other sender
	 * @return
	 */
	public static String replace(final String message, final CommandSender sender) {
		final Player player = sender instanceof Player ? (Player) sender : null;

		return message
				.replace("{player}", sender.getName())
				.replace("{display_name}", player != null ? player.getDisplayName() : sender.getName())
				.replace("{world}", player != null ? player.getWorld().getName() : "");
	}
}
