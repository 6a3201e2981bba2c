// Stand-in for the host's API.
package org.bukkit.command;

public interface CommandMap {
	boolean register(String fallbackPrefix, Command command);
}
