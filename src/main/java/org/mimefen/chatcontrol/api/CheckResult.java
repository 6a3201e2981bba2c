package org.mimefen.chatcontrol.api;

import org.bukkit.entity.Player;

import lombok.Getter;

/**
 * A message of a player going through the checks
 */
@Getter
public final class CheckResult {

	/**
	 * The text as it came in
	 */
	private final String originalMessage;

	/**
	 * The player who wrote it
	 */
	private final Player player;

	/**
	 * The current text
	 */
	private String message;

	public CheckResult(final String message, final Player player) {
		this.originalMessage = message;
		this.message = message;
		this.player = player;
	}

	/**
	 * Set the current text
	 *
	 * @param message
	 */
	public void updateMessage(final String message) {
		this.message = message;
	}

	/**
	 * @return true if the current text differs from the original one
	 */
	public boolean hasMessageChanged() {
		return !originalMessage.equals(message);
	}
}
