// Stand-in for the host's API.
package org.bukkit;

import java.util.UUID;


public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean isOnline();

	boolean hasPlayedBefore();

	long getFirstPlayed();
}
