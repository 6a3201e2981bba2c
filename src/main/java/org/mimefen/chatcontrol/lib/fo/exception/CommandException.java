package org.mimefen.chatcontrol.lib.fo.exception;

/**
 * Thrown by the command checks to end the command after its message was sent.
 */
public class CommandException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
