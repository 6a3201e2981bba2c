package org.mimefen.chatcontrol.rules;

import lombok.Getter;

import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * A named group of operators from rules/handlers.txt, used by rules with "handle as &lt;name&gt;"
 */
@Getter
public final class Handler extends BasicOperators {

	/**
	 * The name rules refer to
	 */
	private final String name;

	/**
	 * Should names of online players in the message be left alone
	 */
	private boolean ignoreUsernames;

	Handler(final String name) {
		this.name = name;
	}

	/**
	 * Leave names of online players alone
	 */
	void setIgnoreUsernames() {
		Valid.checkBoolean(!ignoreUsernames, "Ignoring usernames already set for: " + this);

		ignoreUsernames = true;
	}

	@Override
	public String toString() {
		return "Handler{" + name + "}";
	}
}
