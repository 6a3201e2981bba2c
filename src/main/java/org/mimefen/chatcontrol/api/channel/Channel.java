package org.mimefen.chatcontrol.api.channel;

import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.api.MessageRange;
import org.mimefen.chatcontrol.lib.fo.model.DiscordSender;

/**
 * A chat channel players can join to write, read or spy
 */
public interface Channel {

	/** @return the channel name */
	String getName();

	/** Mute or unmute the channel and save it */
	void setMuted(boolean muted);

	/** @return true if the channel is muted */
	boolean isMuted();

	/** @return true if the player is in the channel in any mode */
	boolean isInChannel(Player player);

	/** @return the player's mode, or null if not in the channel */
	ChannelMode getMode(Player player);

	/** @return online players in the channel with their modes */
	Map<Player, ChannelMode> getPlayers();

	/** @return online players in the channel in the given mode */
	Set<Player> getPlayers(ChannelMode mode);

	/** Join the player after checking permission and the join event, @return true if joined */
	boolean joinPlayer(Player player, ChannelMode mode);

	/** Put the player in the channel without any check */
	void setPlayer(Player player, ChannelMode mode);

	/** Kick the player and tell the channel, @return false if the leave event was cancelled */
	boolean kickPlayer(Player player);

	/** Kick the player, telling the channel if broadcast, @return false if the leave event was cancelled */
	boolean kickPlayer(Player player, boolean broadcast);

	/** Remove the player without any check */
	void removePlayer(Player player);

	/** Send a message as the sender, @return true if sent */
	boolean sendMessage(CommandSender sender, String message);

	/** Send a plain message to everyone in the channel */
	void sendMessage(String message);

	/** Handle a channel message coming from another server, @return true if shown */
	boolean onBungeeMessage(String sender, TextComponent message, boolean hasMuteBypassPermission, boolean hasBypassIgnorePermission);

	/** Handle a message coming from Discord */
	void onDiscordMessage(DiscordSender sender, String message);

	/** @return the chat format */
	String getChatFormat();

	/** @return the log file format, null if not set */
	String getLogFormat();

	/** @return the console format, null if not set, empty if "none" */
	String getConsoleFormat();

	/** @return the Discord format, null if not set */
	String getDiscordFormat();

	/** @return the range, null if not ranged */
	MessageRange getRange();

	/** @return the party, null if none */
	ChannelParty getParty();

	/** @return true if the channel is shared over BungeeCord */
	boolean isBungee();

	/** @return true if the channel is sent to Discord */
	boolean isDiscord();
}
