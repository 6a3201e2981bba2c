// Stand-in for the host's API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
	String getName();

	UUID getUniqueId();

	boolean isOnline();

	boolean hasPlayedBefore();

	long getFirstPlayed();

	Player getPlayer();
}
