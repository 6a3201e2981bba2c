package org.mimefen.chatcontrol.api;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;

import lombok.Getter;

/**
 * The range of a channel: a radius in blocks, or "*" for the entire world
 */
@Getter
public final class MessageRange {

	/**
	 * The radius in blocks, inclusive; unused for the entire world
	 */
	private final double rangeBlocks;

	/**
	 * Does the range cover the entire world?
	 */
	private final boolean entireWorld;

	/**
	 * Parse a range such as "100", "100.5" or "*"
	 *
	 * @param raw
	 */
	public MessageRange(final String raw) {
		entireWorld = "*".equals(raw.trim());

		try {
			rangeBlocks = entireWorld ? 0 : Double.parseDouble(raw.trim());

		} catch (final NumberFormatException ex) {
			throw new FoException("Invalid range '" + raw + "', use a number of blocks or '*'");
		}
	}
}
