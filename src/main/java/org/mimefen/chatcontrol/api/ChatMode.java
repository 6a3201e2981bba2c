package org.mimefen.chatcontrol.api;

/**
 * Where the chat of a player goes
 */
public enum ChatMode {
	DEFAULT,
	ADMIN,
	BUNGEE;

	/**
	 * Parse a mode ignoring case, DEFAULT when unknown
	 *
	 * @param name
	 * @return
	 */
	public static ChatMode parseMode(final String name) {
		for (final ChatMode mode : values())
			if (mode.name().equalsIgnoreCase(name))
				return mode;

		return DEFAULT;
	}
}
