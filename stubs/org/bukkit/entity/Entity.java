// Stand-in for the host's API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable, CommandSender {
	Location getLocation();

	World getWorld();

	UUID getUniqueId();

	boolean isValid();
}
