// Stand-in for the host's API.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageRecipient;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server extends PluginMessageRecipient {
	Player getPlayer(String name);

	Player getPlayerExact(String name);

	OfflinePlayer getOfflinePlayer(String name);

	Collection<? extends Player> getOnlinePlayers();

	ConsoleCommandSender getConsoleSender();

	Logger getLogger();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	Messenger getMessenger();

	CommandMap getCommandMap();

	boolean isPrimaryThread();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	UnsafeValues getUnsafe();

	String getIp();
}
