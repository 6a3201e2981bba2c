// Stand-in for the host's API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	void setType(Material type);

	boolean breakNaturally();

	Location getLocation();
}
