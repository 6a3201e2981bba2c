package org.mimefen.chatcontrol.model;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.settings.MessageSettings;

/**
 * Custom death messages from messages.yml
 */
public final class DeathMessages {

	private DeathMessages() {
	}

	/**
	 * Set the death message: the killer format when a player killed him, the plain one otherwise,
	 * with {player}, {killer} and {message} (the server's own message)
	 *
	 * @param e
	 */
	public static void setDeathMessage(final PlayerDeathEvent e) {
		final Player player = e.getEntity();
		final Player killer = player.getKiller();
		String message = Variables.replace(killer != null ? MessageSettings.DEATH_KILLER_MESSAGE : MessageSettings.DEATH_MESSAGE, player);

		if (killer != null)
			message = message.replace("{killer}", killer.getName());

		e.setDeathMessage(Common.colorize(message.replace("{message}", Common.getOrDefault(e.getDeathMessage(), ""))));
	}
}
