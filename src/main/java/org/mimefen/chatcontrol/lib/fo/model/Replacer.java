package org.mimefen.chatcontrol.lib.fo.model;

import org.bukkit.command.CommandSender;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * Replaces {variables} in messages, pairing the names given to {@link #find(String...)} with
 * the values given to {@link #replace(Object...)} by position.
 */
public final class Replacer {

	private final String[] messages;

	private String[] variables = new String[0];

	private Replacer(final String[] messages) {
		this.messages = messages.clone();
	}

	/**
	 * @return a replacer for a copy of the messages
	 */
	public static Replacer of(final String... messages) {
		return new Replacer(messages);
	}

	/**
	 * @param variables the names without braces, "player" stands for {player}
	 * @return
	 */
	public Replacer find(final String... variables) {
		this.variables = variables;

		return this;
	}

	/**
	 * @param values one for each variable, written with toString()
	 * @return
	 */
	public Replacer replace(final Object... values) {
		Valid.checkBoolean(values.length == this.variables.length, "Replacer got " + values.length + " values for " + this.variables.length + " variables");

		for (int i = 0; i < this.messages.length; i++)
			for (int j = 0; j < values.length; j++)
				this.messages[i] = this.messages[i].replace("{" + this.variables[j] + "}", String.valueOf(values[j]));

		return this;
	}

	/**
	 * @return the messages, one element for each message given
	 */
	public String[] getReplacedMessage() {
		return this.messages;
	}

	/**
	 * Send the messages, colorized, to the receiver
	 */
	public void tell(final CommandSender receiver) {
		Common.tell(receiver, this.messages);
	}
}
