package org.mimefen.chatcontrol.lib.fo.model;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import fr.xephi.authme.api.v3.AuthMeApi;

/**
 * Answers questions asked of third-party plug-ins. Only AuthMe has an API here; for the
 * party, town, plot, AFK, nickname and placeholder plug-ins the answers are those of a server
 * without them.
 */
public final class HookManager {

	private HookManager() {
	}

	/**
	 * @return true when AuthMe is installed and the player has logged in, or when AuthMe is not installed
	 */
	public static boolean isLogged(final Player player) {
		return Bukkit.getPluginManager().getPlugin("AuthMe") == null || AuthMeApi.getInstance().isAuthenticated(player);
	}

	/**
	 * @return true when the player is an NPC, marked with the "NPC" metadata
	 */
	public static boolean isNPC(final Player player) {
		return player.hasMetadata("NPC");
	}

	/**
	 * @return false, no AFK plug-in is here
	 */
	public static boolean isAfk(final Player player) {
		return false;
	}

	/**
	 * @return the name given, no nickname plug-in is here
	 */
	public static String getNameFromNick(final String nick) {
		return nick;
	}

	/**
	 * @return the message unchanged, no placeholder plug-in is here
	 */
	public static String replaceRelationPlaceholders(final Player one, final Player two, final String message) {
		return message;
	}

	/**
	 * @return none, no factions plug-in is here
	 */
	public static Collection<? extends Player> getOnlineFactionPlayers(final Player player) {
		return Collections.emptyList();
	}

	/**
	 * @return none, no towns plug-in is here
	 */
	public static Collection<? extends Player> getNationPlayersOnline(final Player player) {
		return Collections.emptyList();
	}

	/**
	 * @return none, no towns plug-in is here
	 */
	public static Collection<? extends Player> getTownResidentsOnline(final Player player) {
		return Collections.emptyList();
	}

	/**
	 * @return none, no plot plug-in is here
	 */
	public static Collection<? extends Player> getPlotPlayers(final Player player) {
		return Collections.emptyList();
	}
}
