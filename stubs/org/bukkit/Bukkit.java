// Stand-in for the host's API.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/**
	 * Passing null clears the server here so another can be set; Bukkit throws on any second call.
	 */
	public static void setServer(final Server newServer) {
		if (server != null && newServer != null)
			throw new UnsupportedOperationException("Cannot redefine singleton Server");
		server = newServer;
	}

	public static Player getPlayer(final String name) {
		return server.getPlayer(name);
	}

	public static Player getPlayerExact(final String name) {
		return server.getPlayerExact(name);
	}

	public static OfflinePlayer getOfflinePlayer(final String name) {
		return server.getOfflinePlayer(name);
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Messenger getMessenger() {
		return server.getMessenger();
	}

	public static boolean isPrimaryThread() {
		return server.isPrimaryThread();
	}

	public static boolean dispatchCommand(final CommandSender sender, final String commandLine) {
		return server.dispatchCommand(sender, commandLine);
	}

	public static UnsafeValues getUnsafe() {
		return server.getUnsafe();
	}

	public static String getIp() {
		return server.getIp();
	}
}
