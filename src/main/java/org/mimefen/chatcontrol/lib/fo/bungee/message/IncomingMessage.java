package org.mimefen.chatcontrol.lib.fo.bungee.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;

/**
 * A message from the proxy: the server name, the action, then its fields read in the order they were written.
 */
public final class IncomingMessage {

	private final DataInputStream input;
	private final String serverName;
	private final FoBungeeAction action;

	/**
	 * Read the server name and action from the given bytes
	 *
	 * @param data
	 */
	public IncomingMessage(final byte[] data) {
		this.input = new DataInputStream(new ByteArrayInputStream(data));
		this.serverName = this.readString();
		this.action = FoBungeeAction.valueOf(this.readString());
	}

	/**
	 * @return the server the message came from
	 */
	public String getServerName() {
		return this.serverName;
	}

	/**
	 * @return the action
	 */
	public FoBungeeAction getAction() {
		return this.action;
	}

	/**
	 * @return the next field as a String
	 */
	public String readString() {
		try {
			return this.input.readUTF();
		} catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * @return the next field as a boolean ("true" / "false")
	 */
	public boolean readBoolean() {
		return Boolean.parseBoolean(this.readString());
	}
}
