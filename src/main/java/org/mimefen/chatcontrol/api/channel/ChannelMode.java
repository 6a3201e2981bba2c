package org.mimefen.chatcontrol.api.channel;

import org.mimefen.chatcontrol.settings.Localization;

/**
 * How a player is in a channel; the order is the auto-join order
 */
public enum ChannelMode {
	WRITE,
	READ,
	SPY;

	/**
	 * @return the name from the localization file
	 */
	public String getLocalizedName() {
		return this == WRITE ? Localization.Channels.MODE_WRITE : this == READ ? Localization.Channels.MODE_READ : Localization.Channels.MODE_SPY;
	}

	/**
	 * @return the lowercase name, as used in permissions and commands
	 */
	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
