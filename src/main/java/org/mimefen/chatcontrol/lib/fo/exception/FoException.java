package org.mimefen.chatcontrol.lib.fo.exception;

/**
 * An unchecked exception for internal and configuration errors.
 */
public class FoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Create a new exception with the given message
	 *
	 * @param message
	 */
	public FoException(final String message) {
		super(message);
	}
}
