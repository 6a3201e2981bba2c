// Stand-in for the host's API.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
