// Stand-in for the host's API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
