// Stand-in for the host's API.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();

	String getName();
}
