// Stand-in for the host's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private boolean enabled;

	/** Stand-in: the server hands the plug-in its description and data folder before onLoad. */
	public final void init(final PluginDescriptionFile description, final File dataFolder) {
		this.description = description;
		this.dataFolder = dataFolder;
	}

	@Override
	public final File getDataFolder() {
		return dataFolder;
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public InputStream getResource(final String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Stand-in: set by the server around onEnable/onDisable. */
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public final String getName() {
		return description.getName();
	}
}
