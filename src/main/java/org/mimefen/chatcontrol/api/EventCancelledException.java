package org.mimefen.chatcontrol.api;

/**
 * Thrown to stop handling a message and cancel its event
 */
public final class EventCancelledException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Pure control flow, no stack trace needed
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return this;
	}
}
