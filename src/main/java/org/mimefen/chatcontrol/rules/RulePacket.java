package org.mimefen.chatcontrol.rules;

/**
 * Represents a rule fired when sending a packet to a player
 */
public class RulePacket extends Rule {

	/**
	 * Create a new message rule
	 *
	 * @param regex
	 */
	public RulePacket(final String regex) {
		// Holds nothing beyond the regex kept by Rule.
		super(regex);
	}
}
