package org.mimefen.chatcontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.api.ChatMode;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.data.DataGeneral;
import org.mimefen.chatcontrol.lib.fo.model.SimpleTime;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The data of one player: session state (delays, last messages...) and the data kept in data.db
 * under Players.&lt;lowercase name&gt; (channels, points, ignores, spy, chat mode, toggles).
 * Safe to use from the async chat thread.
 */
public final class SimplePlayerCache {

	/** Caches by lowercase player name */
	private static final Map<String, SimplePlayerCache> caches = new ConcurrentHashMap<>();

	/** Login time in seconds, 0 when no login was recorded */
	public volatile long lastLoginTime;

	/** Serialized location where the player logged in */
	public volatile String loginLocation;

	/** Recent messages that were not similar, oldest first, at most the similarity count */
	public final Queue<String> lastMessages = new ConcurrentLinkedQueue<String>() {
		@Override
		public boolean offer(final String message) {
			super.offer(message);

			while (size() > Math.max(1, Settings.AntiSpam.Messages.SIMILARITY_PREVIOUS_MESSAGE_COUNT))
				poll();

			return true;
		}
	};

	/** The rule result message hidden from this player, or null */
	public volatile String lastIgnoredMessage;

	/** The last sign text before rules ran */
	public volatile String lastSignText = "";

	/** The last command after removing similarity */
	public volatile String lastCommand = "";

	/** Last accepted message/command time in seconds */
	public volatile long lastMessageTime, lastCommandTime;

	private volatile String playerName;
	private volatile String conversingWith;
	private volatile String replyPlayer = "";
	private volatile String lastParrotMessage;
	private volatile ChatMode chatMode = ChatMode.DEFAULT;
	private volatile ChatColor chatColor, chatDecoration;
	private volatile boolean ignoringPMs, ignoringTimedMessages, spying;

	private final Set<String> ignoredPlayers = ConcurrentHashMap.newKeySet();
	private final Set<String> ignoredSets = ConcurrentHashMap.newKeySet();
	private final Map<String, ChannelMode> channels = new ConcurrentHashMap<>();
	private final Map<String, Integer> points = new ConcurrentHashMap<>();
	private final Queue<Long> messageTimes = new ConcurrentLinkedQueue<>();
	private final Queue<Long> commandTimes = new ConcurrentLinkedQueue<>();

	/*
	 * Load the player's data from data.db
	 */
	private SimplePlayerCache(final String playerName) {
		this.playerName = playerName;

		final DataGeneral data = DataGeneral.getInstance();
		final String path = this.path();

		this.points.putAll(data.getMap(path + "Points", String.class, Integer.class));
		data.getMap(path + "Channels", String.class, String.class).forEach((channel, mode) -> this.channels.put(channel, ChannelMode.valueOf(mode.toUpperCase())));
		this.ignoredPlayers.addAll(data.getStringList(path + "Ignored_Players"));
		this.ignoredSets.addAll(data.getStringList(path + "Ignored_Sets"));
		this.ignoringPMs = data.getBoolean(path + "Ignoring_PM", false);
		this.ignoringTimedMessages = data.getBoolean(path + "Ignore_Timed_Messages", false);
		this.spying = data.getBoolean(path + "Spying", false);
		this.chatColor = data.get(path + "Chat.Color", ChatColor.class);
		this.chatDecoration = data.get(path + "Chat.Decoration", ChatColor.class);

		final String mode = data.getString(path + "Chat_Mode");

		if (mode != null)
			this.chatMode = ChatMode.parseMode(mode);
	}

	private String path() {
		return "Players." + this.playerName.toLowerCase() + ".";
	}

	/**
	 * Write the data to data.db, with Last_Active set to now. Empty values are removed.
	 */
	public void save() {
		this.write();
		DataGeneral.getInstance().save();
	}

	/*
	 * Set the data in data.db without writing the file
	 */
	private void write() {
		final DataGeneral data = DataGeneral.getInstance();
		final String path = this.path();

		data.setNoSave(path + "Last_Active", System.currentTimeMillis());
		data.setNoSave(path + "Points", null);
		this.points.forEach((set, amount) -> data.setNoSave(path + "Points." + set, amount));
		data.setNoSave(path + "Channels", null);
		this.channels.forEach((channel, mode) -> data.setNoSave(path + "Channels." + channel, mode.name()));
		data.setNoSave(path + "Ignored_Players", this.ignoredPlayers.isEmpty() ? null : new ArrayList<>(this.ignoredPlayers));
		data.setNoSave(path + "Ignored_Sets", this.ignoredSets.isEmpty() ? null : new ArrayList<>(this.ignoredSets));
		data.setNoSave(path + "Ignoring_PM", this.ignoringPMs ? true : null);
		data.setNoSave(path + "Ignore_Timed_Messages", this.ignoringTimedMessages ? true : null);
		data.setNoSave(path + "Spying", this.spying ? true : null);
		data.setNoSave(path + "Chat_Mode", this.chatMode == ChatMode.DEFAULT ? null : this.chatMode.name());
		data.setNoSave(path + "Chat", null);

		if (this.chatColor != null)
			data.setNoSave(path + "Chat.Color", this.chatColor.name());

		if (this.chatDecoration != null)
			data.setNoSave(path + "Chat.Decoration", this.chatDecoration.name());
	}

	// ------------------------------------------------------------------
	// Counters within the limit periods
	// ------------------------------------------------------------------

	/**
	 * @return the messages counted within Anti_Spam.Messages limit period
	 */
	public int getLastMessages() {
		return count(this.messageTimes, Settings.AntiSpam.Messages.LIMIT_PERIOD);
	}

	/**
	 * Count one more message
	 */
	public void increaseLastMessages() {
		this.messageTimes.offer(System.currentTimeMillis());
	}

	/**
	 * @return the commands counted within Anti_Spam.Commands limit period
	 */
	public int getLastCommands() {
		return count(this.commandTimes, Settings.AntiSpam.Commands.LIMIT_PERIOD);
	}

	/**
	 * Count one more command
	 */
	public void increaseLastCommands() {
		this.commandTimes.offer(System.currentTimeMillis());
	}

	/*
	 * Drop the times older than the period and count the rest
	 */
	private static int count(final Queue<Long> times, final SimpleTime period) {
		final long oldest = System.currentTimeMillis() - period.getTimeTicks() * 50L;

		times.removeIf(time -> time < oldest);

		return times.size();
	}

	// ------------------------------------------------------------------
	// Getters and setters
	// ------------------------------------------------------------------

	/**
	 * @return the player's name as the cache was created with
	 */
	public String getPlayerName() {
		return this.playerName;
	}

	/**
	 * @return the chat mode, DEFAULT unless changed
	 */
	public ChatMode getChatMode() {
		return this.chatMode;
	}

	/**
	 * @param chatMode the new chat mode
	 */
	public void setChatMode(final ChatMode chatMode) {
		this.chatMode = chatMode;
	}

	/**
	 * @return the name of the PM auto-mode partner, or null
	 */
	public String getConversingWith() {
		return this.conversingWith;
	}

	/**
	 * @param conversingWith the partner's name, null to stop
	 */
	public void setConversingWith(final String conversingWith) {
		this.conversingWith = conversingWith;
	}

	/**
	 * @return the name /reply goes to, "" when none
	 */
	public String getReplyPlayer() {
		return this.replyPlayer;
	}

	/**
	 * @param replyPlayer the name /reply goes to
	 */
	public void setReplyPlayer(final String replyPlayer) {
		this.replyPlayer = replyPlayer == null ? "" : replyPlayer;
	}

	/**
	 * @return whether the player ignores the given player
	 */
	public boolean isIgnoring(final Player player) {
		return this.isIgnoring(player.getName());
	}

	/**
	 * @return whether the player ignores the given name, any case
	 */
	public boolean isIgnoring(final String name) {
		return this.ignoredPlayers.contains(name.toLowerCase());
	}

	/**
	 * Add or remove an ignored player, stored in lowercase
	 */
	public void setIgnoring(final String name, final boolean ignoring) {
		if (ignoring)
			this.ignoredPlayers.add(name.toLowerCase());
		else
			this.ignoredPlayers.remove(name.toLowerCase());
	}

	/**
	 * @return the ignored player names, lowercase
	 */
	public Collection<String> getIgnoredPlayers() {
		return this.ignoredPlayers;
	}

	/**
	 * Stop ignoring everyone
	 */
	public void clearIgnoredPlayers() {
		this.ignoredPlayers.clear();
	}

	/**
	 * @return whether the player hides messages matching the chat ignorer set
	 */
	public boolean isIgnoringSet(final String set) {
		return this.ignoredSets.contains(set);
	}

	/**
	 * Add or remove an ignored chat ignorer set
	 */
	public void setIgnoringSet(final String set, final boolean ignoring) {
		if (ignoring)
			this.ignoredSets.add(set);
		else
			this.ignoredSets.remove(set);
	}

	/**
	 * @return the ignored chat ignorer sets
	 */
	public Collection<String> getIgnoredSets() {
		return this.ignoredSets;
	}

	/**
	 * Stop ignoring every set
	 */
	public void clearIgnoredSets() {
		this.ignoredSets.clear();
	}

	/**
	 * @return whether private messages are turned off
	 */
	public boolean isIgnoringPMs() {
		return this.ignoringPMs;
	}

	/**
	 * @param ignoring whether private messages are turned off
	 */
	public void setIgnorePM(final boolean ignoring) {
		this.ignoringPMs = ignoring;
	}

	/**
	 * @return whether timed broadcasts are turned off
	 */
	public boolean isIgnoringTimedMessages() {
		return this.ignoringTimedMessages;
	}

	/**
	 * @param ignoring whether timed broadcasts are turned off
	 */
	public void setIgnoreTimedMessages(final boolean ignoring) {
		this.ignoringTimedMessages = ignoring;
	}

	/**
	 * @return whether the player spies
	 */
	public boolean isSpying() {
		return this.spying;
	}

	/**
	 * @param spying whether the player spies
	 */
	public void setSpying(final boolean spying) {
		this.spying = spying;
	}

	/**
	 * @return the chat colour, or null
	 */
	public ChatColor getChatColor() {
		return this.chatColor;
	}

	/**
	 * @param chatColor the chat colour, or null
	 */
	public void setChatColor(final ChatColor chatColor) {
		this.chatColor = chatColor;
	}

	/**
	 * @return the chat decoration (bold...), or null
	 */
	public ChatColor getChatDecoration() {
		return this.chatDecoration;
	}

	/**
	 * @param chatDecoration the chat decoration, or null
	 */
	public void setChatDecoration(final ChatColor chatDecoration) {
		this.chatDecoration = chatDecoration;
	}

	/**
	 * @return the live map of channel name to mode
	 */
	public Map<String, ChannelMode> getChannels() {
		return this.channels;
	}

	/**
	 * @return the mode in the channel, or null when not in it
	 */
	public ChannelMode getChannelMode(final String channelName) {
		return this.channels.get(channelName);
	}

	/**
	 * Join the channel in the mode
	 */
	public void setChannel(final String channelName, final ChannelMode mode) {
		this.channels.put(channelName, mode);
	}

	/**
	 * Leave the channel
	 */
	public void removeChannel(final String channelName) {
		this.channels.remove(channelName);
	}

	/**
	 * @return warn points by warn set
	 */
	public Map<String, Integer> getAllPoints() {
		return this.points;
	}

	/**
	 * Set the points of the warn set
	 */
	public void setPoints(final String set, final int amount) {
		this.points.put(set, amount);
	}

	/**
	 * Remove all points
	 */
	public void clearPoints() {
		this.points.clear();
	}

	/**
	 * @return the last accepted chat message before rules, or null
	 */
	public String getLastParrotMessage() {
		return this.lastParrotMessage;
	}

	/**
	 * @param message the last accepted chat message before rules
	 */
	public void setLastParrotMessage(final String message) {
		this.lastParrotMessage = message;
	}

	// ------------------------------------------------------------------
	// Static
	// ------------------------------------------------------------------

	/**
	 * Get the player's cache, loading it from data.db the first time
	 *
	 * @return the cache, never null
	 */
	public static SimplePlayerCache getFor(final Player player) {
		final SimplePlayerCache cache = caches.computeIfAbsent(player.getName().toLowerCase(), key -> new SimplePlayerCache(player.getName()));

		// A cache made by fromName may hold the name as typed
		cache.playerName = player.getName();

		return cache;
	}

	/**
	 * Get the cache of the player by name, any case, offline players included
	 *
	 * @return the cache, null only when the name is null
	 */
	public static SimplePlayerCache fromName(final String name) {
		if (name == null)
			return null;

		final Player online = Bukkit.getPlayerExact(name);

		return online != null ? getFor(online) : caches.computeIfAbsent(name.toLowerCase(), key -> new SimplePlayerCache(name));
	}

	/*
	 * Save every loaded cache and forget them, so a new start reads data.db again
	 */
	static void saveAndClearAll() {
		if (!caches.isEmpty()) {
			caches.values().forEach(SimplePlayerCache::write);
			DataGeneral.getInstance().save();
		}

		caches.clear();
	}
}
