package org.mimefen.chatcontrol.condition;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The message a player gets, and its copy for the other servers
 */
@Getter
@RequiredArgsConstructor
public final class ConditionMessage {

	/**
	 * The text, "default", "none", "hide" or a format name
	 */
	private final String message;

	/**
	 * The resolved text for the other servers, or "hide"
	 */
	private final String bungeeMessage;
}
