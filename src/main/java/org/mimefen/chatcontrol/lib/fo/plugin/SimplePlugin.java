package org.mimefen.chatcontrol.lib.fo.plugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class, reachable from anywhere once the server has made it.
 */
public abstract class SimplePlugin extends JavaPlugin {

	private static SimplePlugin instance;

	/**
	 * Made by the server; from here on {@link #getInstance()} returns this plug-in
	 */
	protected SimplePlugin() {
		instance = this;
	}

	/**
	 * @return the running plug-in
	 */
	public static SimplePlugin getInstance() {
		return instance;
	}

	/**
	 * @return the version in plugin.yml
	 */
	public static String getVersion() {
		return instance.getDescription().getVersion();
	}
}
