/*
 * Empties the command set the server sends each player, leaving clients no command names to tab
 * complete.
 */
package org.mimefen.chatcontrol.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;

/**
 * Clears the list of commands sent to players for tab completion.
 */
public class ListenerCommandBlocker1_13 implements Listener {

	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerTab(final PlayerCommandSendEvent e) {
		// Logs the full set before it is cleared.
		Debugger.debug("tab-complete", "Preventing tab completing " + e.getCommands());

		e.getCommands().clear();
	}
}
