package org.mimefen.chatcontrol.lib.fo.bungee;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.bungee.message.IncomingMessage;

/**
 * Receives the messages on {@link BungeeUtil#CHANNEL}.
 */
public abstract class BungeeListener implements PluginMessageListener {

	@Override
	public final void onPluginMessageReceived(final String channel, final Player player, final byte[] message) {
		if (BungeeUtil.CHANNEL.equals(channel))
			this.onMessageReceived(player, new IncomingMessage(message));
	}

	/**
	 * Handle a message from the proxy
	 *
	 * @param player the player the message came through
	 * @param message
	 */
	public abstract void onMessageReceived(Player player, IncomingMessage message);
}
