/*
 * Models a chat channel backed by one section of channels.yml. Each instance reads its formats,
 * range, party and flags from "Channels.<name>" and keeps no member list of its own, since
 * membership lives in each online player's SimplePlayerCache. Sending runs a mute check, then
 * recipient calculation (members, minus a matching ignored message, then range and party filters),
 * a ChatChannelEvent and optionally a synthetic AsyncPlayerChatEvent. It then adds spies, delivers
 * a per-recipient component copy, and logs to the console and a per-channel file. Bungee and
 * Discord input reuse the recipient calculation without a player, so range and party never apply
 * to them.
 */
package org.mimefen.chatcontrol.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.NonNull;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.MessageRange;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.api.channel.ChannelParty;
import org.mimefen.chatcontrol.api.event.ChannelJoinEvent;
import org.mimefen.chatcontrol.api.event.ChannelLeaveEvent;
import org.mimefen.chatcontrol.api.event.ChatChannelEvent;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.FileUtil;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.model.ConfigItems;
import org.mimefen.chatcontrol.lib.fo.model.DiscordSender;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.lib.fo.settings.YamlSectionConfig;
import org.mimefen.chatcontrol.listener.ListenerFormatter;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Represents an implementation of Channel
 *
 */
public final class SimpleChannel extends YamlSectionConfig implements Channel {

	/**
	 * Loaded channels
	 */
	private static final ConfigItems<SimpleChannel> loadedChannels = ConfigItems.fromFile("Channels", "channels.yml", SimpleChannel.class);

	/**
	 * Format for chat of this channel
	 */
	private String chatFormat;

	/**
	 * Format in the channel log file
	 */
	private String logFormat;

	/**
	 * Format in console
	 */
	private String consoleFormat;

	/**
	 * Format in Discord
	 */
	private String discordFormat;

	/**
	 * The range
	 */
	private MessageRange range;

	/**
	 * The party of this channel if any
	 */
	private ChannelParty party;

	/**
	 * Is Bungee enabled?
	 */
	private boolean bungee;

	/**
	 * Is muted?
	 */
	private boolean muted;

	/**
	 * Send to discord?
	 */
	private boolean discord;

	/**
	 * The section path is "Channels." plus the name, which getName strips back off, so the name
	 * must be the key under Channels in channels.yml; the configuration is loaded from that file
	 * with no default copy.
	 */
	public SimpleChannel(@NonNull String name) {
		super("Channels." + name);

		loadConfiguration(NO_DEFAULT, "channels.yml");
	}

	/**
	 * Format is the only required key and its absence fails through Valid.checkNotNull; every
	 * other key may be absent, leaving its field null or false.
	 */
	@Override
	protected void onLoadFinish() {
		chatFormat = getString("Format");
		consoleFormat = getString("Console_Format");
		discordFormat = getString("Discord_Format");
		logFormat = getString("Log_Format");
		// Range is read as a plain Object and turned into its string form, so a number or text
		// value both reach MessageRange; an absent key leaves range null, which isRanged and
		// getRecipients treat as unlimited.
		range = isSet("Range") ? new MessageRange(get("Range", Object.class).toString()) : null;
		bungee = getBoolean("Bungee", false);
		party = get("Party", ChannelParty.class);
		muted = getBoolean("Muted", false);
		discord = getBoolean("Discord", false);

		// Check if we are missing the main chat format
		Valid.checkNotNull(chatFormat, "You must write the 'Format' key for channel '" + getName() + "' in " + getFileName());

		// The literal "none" becomes an empty string. For the console, empty prints nothing while
		// null (key absent) falls back to the plain rendered message; for the log file both null
		// and empty skip writing.
		if (consoleFormat != null && "none".equals(consoleFormat))
			consoleFormat = "";

		if (logFormat != null && "none".equals(logFormat))
			logFormat = "";
	}

	// ----------------------------------------------------------------------------
	// API
	// ----------------------------------------------------------------------------

	@Override
	public void setMuted(boolean muted) {
		// The new state is stored under Muted in this section and then written to disk, so it
		// survives a reload.
		this.muted = muted;

		save("Muted", this.muted);
		save();
	}

	public boolean isRanged() {
		return range != null;
	}

	@Override
	public String getName() {
		// The name comes from the section path: section "Channels.global" gives "global".
		return getSection().replace("Channels.", "");
	}

	@Override
	public boolean isInChannel(Player player) {
		// A non-null cached mode means the player has joined in that mode.
		return getMode(player) != null;
	}

	@Override
	public ChannelMode getMode(@NonNull Player player) {
		return SimplePlayerCache.getFor(player).getChannelMode(getName());
	}

	@Override
	public Map<Player, ChannelMode> getPlayers() {
		return getPlayers0(null);
	}

	@Override
	public Set<Player> getPlayers(@NonNull ChannelMode mode) {
		return getPlayers0(mode).keySet();
	}

	/**
	 * With a mode, keeps online players whose cached mode is exactly it; with null, keeps every
	 * player holding any mode. The map is wrapped unmodifiable, so callers only read it.
	 */
	private Map<Player, ChannelMode> getPlayers0(@Nullable ChannelMode modeToLookFor) {
		final Map<Player, ChannelMode> players = new HashMap<>();

		for (final Player online : Remain.getOnlinePlayers()) {
			final SimplePlayerCache cache = SimplePlayerCache.getFor(online);
			final ChannelMode mode = cache.getChannelMode(getName());

			// Since && binds tighter than ||, this reads as (a mode is sought and matches) or (no
			// mode is sought and the player has one).
			if (modeToLookFor != null && modeToLookFor == mode || modeToLookFor == null && mode != null)
				players.put(online, mode);
		}

		return Collections.unmodifiableMap(players);
	}

	@Override
	public boolean joinPlayer(@NonNull Player player, @NonNull ChannelMode mode) {
		// The node is built per channel and mode, e.g. channel "global" needs
		// chatcontrol.channel.global.join.<mode>. The join event fires only after the permission
		// and already-joined checks pass, so listeners never see rejected joins.
		if (!Utils.checkPerm(player, "chatcontrol.channel.{channel}.join.{mode}".replace("{channel}", getName()).replace("{mode}", mode.toString())))
			return false;

		if (isInChannel(player)) {
			Common.tell(player, Localization.Channels.ALREADY_JOINED.replace("{channel}", getName()));

			return false;
		}

		if (!Common.callEvent(new ChannelJoinEvent(this, mode, player)))
			return false;

		setPlayer(player, mode);

		// Spies join silently; other modes announce the join to every member except the joiner.
		if (mode != ChannelMode.SPY)
			sendMessageToExcept(Variables.replace(Localization.Channels.PLAYER_JOINED.replace("{channel}", getName()), player), player);

		return true;
	}

	@Override
	public void setPlayer(Player player, ChannelMode mode) {
		// Writes the mode straight into the cache with none of joinPlayer's permission, duplicate
		// or event checks.
		SimplePlayerCache.getFor(player).setChannel(this.getName(), mode);
	}

	@Override
	public boolean kickPlayer(Player player) {
		return kickPlayer(player, true);
	}

	@Override
	public boolean kickPlayer(Player player, boolean broadcast) {
		// Fails through Valid.checkBoolean when the player is not a member, so callers must check
		// isInChannel first. The mode is read before removal so the event and the spy check still
		// see it.
		Valid.checkBoolean(this.isInChannel(player), "Player " + player.getName() + " is not in the channel " + getName() + "!");
		final ChannelMode mode = getMode(player);

		if (!Common.callEvent(new ChannelLeaveEvent(player, this, mode)))
			return false;

		this.removePlayer(player);

		// Spies leave without announcement, and broadcast false silences it for everyone else too.
		if (mode != ChannelMode.SPY && broadcast)
			sendMessageToExcept(Variables.replace(Localization.Channels.PLAYER_LEFT.replace("{channel}", getName()), player), player);

		return true;
	}

	@Override
	public void removePlayer(Player player) {
		SimplePlayerCache.getFor(player).removeChannel(getName());
	}

	@Override
	public boolean sendMessage(CommandSender sender, String message) {
		// Defaults to not echoing to the sender and to firing ChatChannelEvent.
		return sendMessage(sender, message, false, true);
	}

	public boolean sendMessage(CommandSender sender, String message, boolean sendToSelf) {
		return sendMessage(sender, message, sendToSelf, true);
	}

	/**
	 * Sends a message into this channel from a sender
	 *
	 * @param sender
	 * @param message
	 * @param sendToSelf
	 * @param fireEvent
	 * @return
	 */
	public boolean sendMessage(CommandSender sender, String message, boolean sendToSelf, boolean fireEvent) {

		// A muted channel blocks everyone lacking the bypass permission before any recipient work
		// is done.
		if (this.isMuted() && !PlayerUtil.hasPerm(sender, "chatcontrol.bypass.mute")) {
			Common.tellTimed(1, sender, Localization.Channels.MUTED_CANNOT_SPEAK.replace("{channel}", getName()));

			return false;
		}
		// A non-player sender such as the console gets a null player, which makes getRecipients
		// skip range and party limits.
		final Player player = sender instanceof Player ? (Player) sender : null;
		Set<Player> recipients;

		// NoPartyError means getRecipients has already told the player why nobody can hear them,
		// so the send just stops.
		try {
			recipients = this.getRecipients(player, message);

		} catch (final NoPartyError err) {
			return false;
		}
		String format = chatFormat;

		// Whether the sender already receives the message is decided by name from the recipients
		// before the event, and later decides whether they need a separate copy.
		boolean sentToSelf = false;

		// Check whether the sender is already among the recipients
		for (Player recipient : recipients)
			if (recipient.getName().equals(sender.getName())) {
				sentToSelf = true;
				break;
			}

		// Listeners of ChatChannelEvent may replace sender, message, format and recipient set; all
		// four are taken back for the rest of the send.
		if (fireEvent) {
			final ChatChannelEvent e = new ChatChannelEvent(this, sender, message, format, recipients);

			if (!Common.callEvent(e))
				return false;

			sender = e.getSender();
			message = e.getMessage();
			format = e.getFormat();
			recipients = e.getRecipients();
		}
		// A legacy-text rendering of format plus message, used as the synthetic chat event's
		// format and later passed to soundNotifyMsg.
		final String tempFormat = InteractiveChat.createComponent(message, format, sender).toLegacyText();

		// Fires a chat event so other plugins see channel chat. Percent signs are doubled because
		// Bukkit treats a chat format as a String.format pattern.
		if (player != null && ChannelSettings.Compatibility.MULTI_EVENT) {
			final AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, player, message, recipients);
			e.setFormat(tempFormat.replace("%", "%%"));

			// Stop our own chat listener from handling this event
			ChatControl.isListeningChat = false;

			// The listening flag is restored on both the cancelled and the normal path so the
			// plugin's own listener resumes handling real chat.
			if (!Common.callEvent(e)) {
				ChatControl.isListeningChat = true;
				return false;
			}
			ChatControl.isListeningChat = true;
			message = e.getMessage();
			recipients = e.getRecipients();
		}

		// The count before spies are added feeds the out-of-range notice below, so spies never
		// make a lone sender look heard.
		final int prespyCount = recipients.size();
		Collection<? extends Player> allPlayers = null;

		// Check if we send to all spies (send only if not already in)
		for (final Map.Entry<Player, ChannelMode> e : this.getPlayers().entrySet())
			if (e.getValue() == ChannelMode.SPY) {
				// A spy not already among recipients is matched by name against online players and
				// added, so spies hear messages even outside range or party.
				final String spyName = e.getKey().getName();

				boolean in = false;
				for (final Player potentialSpy : recipients)
					if (potentialSpy.getName().equals(spyName)) {
						in = true;
						break;
					}

				if (!in) {
					if (allPlayers == null)
						allPlayers = Remain.getOnlinePlayers();

					for (final Player potentialRecipient : allPlayers)
						if (potentialRecipient.getName().equals(spyName)) {
							recipients.add(potentialRecipient);
							break;
						}
				}
			}
		// Both rewrites run after spies are added and before the component is built, so every
		// recipient gets the same text.
		message = Utils.soundNotifyMsg(sender, recipients, null, message, tempFormat);
		message = ListenerFormatter.formatColorByPermission(message, sender); // Color the message according to the sender's permissions

		// The final message fills the format's {message} placeholder; the component is built once
		// and copied per recipient below.
		final FormattedMessage formatted = FormattedMessage.fromComponent(InteractiveChat.createComponent(message, format.replace("{message}", message), sender));
		// Plain text kept for the console when consoleFormat is null.
		final String plainMessage = HookManager.replaceRelationPlaceholders(null, null, formatted.getPlainMessage());

		// Filters apply in order: read permission, then newcomer chat hiding, then ignore. Ignore
		// applies only to player senders with both ignore settings on, and the sender's bypass
		// permission overrides it.
		for (final Player recipient : recipients)
			if (PlayerUtil.hasPerm(recipient, "chatcontrol.chat.read"))
				if (!Settings.Newcomer.SeeChat.ENABLED || !Utils.isNewcomer(recipient))
					if (player == null || !Settings.Ignore.ENABLED || !Settings.Ignore.CHAT || !SimplePlayerCache.getFor(recipient).isIgnoring(player) || PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore")) {
						// Each recipient gets a fresh copy so relational placeholders and the spy
						// prefix never leak into another recipient's message.
						final TextComponent copy = new TextComponent(formatted.getComponent());

						if (sender != null)
							formatted.replaceRelPlaceholders(copy, player, recipient);

						if (getMode(recipient) == ChannelMode.SPY)
							copy.setText(Common.colorize(Settings.Spy.CHANNEL_PREFIX) + copy.getText());

						Remain.sendComponent(recipient, copy);
					}

		// Compatibility
		if (bungee)
			formatted.sendBungeeChannel(sender, getName());

		// The sender gets a copy only when asked and not already a recipient, which avoids a
		// double message.
		if (!sentToSelf && sendToSelf)
			formatted.send(sender);

		// Example: with a radius-only range, a permitted sender whose message reached nobody, or
		// only themselves (prespyCount 1 and sender present), gets the out-of-range notice;
		// entire-world ranges never trigger it.
		if (PlayerUtil.hasPerm(sender, "chatcontrol.notify.outofrange") && isRanged())
			if ((prespyCount == 0 || prespyCount == 1 && recipients.contains(sender)) && !range.isEntireWorld())
				Common.tellTimed(4, sender, Localization.CHAT_OUT_OF_RANGE);

		// Console output happens only under one of the compatibility modes; an empty consoleFormat
		// logs nothing, a null one logs the plain message.
		if (ChannelSettings.Compatibility.MULTI_EVENT || ChannelSettings.Compatibility.CANCEL_EVENT) {
			if (consoleFormat != null) {
				if (!consoleFormat.isEmpty())
					Common.log(replaceVariables(sender, message, consoleFormat));

			} else
				Common.logNoPrefix(plainMessage);
		}

		// Each channel writes its own file, e.g. channel "global" writes to
		// logs/channel-global.log.
		if (logFormat != null && !logFormat.isEmpty())
			FileUtil.writeFormatted("logs/channel-" + getName() + ".log", null, replaceVariables(sender, message, logFormat));

		return true;
	}

	/**
	 * Sender variables are replaced before the message is inserted, so placeholder-like text typed
	 * by the player is not expanded.
	 */
	private String replaceVariables(CommandSender sender, String message, String format) {
		return Variables.replace(format, sender).replace("{message}", ListenerFormatter.formatColorByPermission(message, sender));
	}

	@Override
	public void sendMessage(String message) {
		sendMessageToExcept(message, null);
	}

	/*
	 * Send the message to all recipients except a specific recipient
	 */
	private void sendMessageToExcept(String message, Player except) {
		// With no player and no message, getRecipients reaches every member, spies included, and
		// never throws, so the empty catch only satisfies the checked exception. The excluded
		// player is matched by name.
		try {
			final Set<Player> recip = this.getRecipients(null, null);

			for (final Player recipient : recip)
				if (recipient != null && except != null && recipient.getName().equals(except.getName()))
					continue;
				else
					Common.tell(recipient, message);

		} catch (final NoPartyError e) {
		}
	}

	@Override
	public boolean onBungeeMessage(String sender, TextComponent message, boolean hasMuteBypassPermission, boolean hasBypassIgnorePermission) {
		// The component arrives already built; mute and ignore use the permission flags passed in,
		// and ignore is checked by sender name.
		if (isMuted() && !hasMuteBypassPermission)
			return false;

		try {
			final Set<Player> recipients = getRecipients(null, null);

			for (final Player recipient : recipients)
				if (!SimplePlayerCache.getFor(recipient).isIgnoring(sender) || hasBypassIgnorePermission)
					Remain.sendComponent(recipient, message);

			// The condition reduces to consoleFormat being null or non-empty; the raw legacy text
			// is logged either way, and the log file also gets raw text rather than logFormat.
			if (consoleFormat == null || consoleFormat != null && !consoleFormat.isEmpty())
				Common.logNoPrefix(message.toLegacyText());

			if (logFormat != null && !logFormat.isEmpty())
				FileUtil.writeFormatted("logs/channel-" + getName() + ".log", null, message.toLegacyText());

		} catch (final NoPartyError err) {
			err.printStackTrace();

			return false;
		}
		return true;
	}

	@Override
	public void onDiscordMessage(DiscordSender sender, String message) {
		Set<Player> recipients;

		try {
			recipients = this.getRecipients(null, message);

		} catch (final NoPartyError err) {
			return;
		}
		// Candidates are the channel's Discord_Format, then the global Discord format, then the
		// chat format, combined through Common.getOrDefault.
		final String globalDiscordFormat = Common.getOrDefault(ChannelSettings.Compatibility.Discord.FORMAT, chatFormat);
		final String format = Common.getOrDefault(discordFormat, globalDiscordFormat);

		// Prepare component
		final String tempFormat = InteractiveChat.createComponent(message, format, sender).toLegacyText();
		message = Utils.soundNotifyMsg(sender, recipients, null, message, tempFormat);
		final FormattedMessage formatted = FormattedMessage.createFormattedMessage(message, format, sender);
		final String plainMessage = HookManager.replaceRelationPlaceholders(null, null, formatted.getPlainMessage());

		// Unlike sendMessage there are no read, newcomer or ignore filters here, and relational
		// placeholders get a null player.
		for (final Player recipient : recipients) {
			final TextComponent copy = new TextComponent(formatted.getComponent());

			if (sender != null)
				formatted.replaceRelPlaceholders(copy, null, recipient);

			if (getMode(recipient) == ChannelMode.SPY)
				copy.setText(Common.colorize(Settings.Spy.CHANNEL_PREFIX) + copy.getText());

			Remain.sendComponent(recipient, copy);
		}

		// Console logging here depends on MULTI_EVENT alone, whereas sendMessage also logs under
		// CANCEL_EVENT.
		if (ChannelSettings.Compatibility.MULTI_EVENT) {
			if (consoleFormat != null) {
				if (!consoleFormat.isEmpty())
					Common.logNoPrefix(replaceVariables(sender, message, consoleFormat));

			} else
				Common.logNoPrefix(plainMessage);
		}

		if (logFormat != null && !logFormat.isEmpty())
			FileUtil.writeFormatted("logs/channel-" + getName() + ".log", null, replaceVariables(sender, message, logFormat));
	}

	/**
	 * Calculates the recipients based on who is listening in the channel,
	 * skipping players whose last ignored message matches the given message,
	 * and applying range and party limits for the given player
	 *
	 * @param player
	 * @param messageToCheck
	 * @return
	 * @throws NoPartyError
	 */
	public Set<Player> getRecipients(Player player, @Deprecated String messageToCheck) throws NoPartyError {
		// Checks every online player, members or not. A stored lastIgnoredMessage that matches the
		// message, ignoring a trailing dot and case (stored "hello" versus "Hello."), is consumed
		// and that player skipped once. A stored trailing dot is trimmed permanently even without
		// a match.
		final Set<Player> recipients = new HashSet<>();

		// Add everyone in channel, skipping those who ignored this message
		for (final Player online : Remain.getOnlinePlayers()) {
			final SimplePlayerCache cache = SimplePlayerCache.getFor(online);

			if (messageToCheck != null && cache.lastIgnoredMessage != null) {

				final String checked = messageToCheck.endsWith(".") ? messageToCheck.substring(0, messageToCheck.length() - 1) : messageToCheck;

				if (cache.lastIgnoredMessage.endsWith("."))
					cache.lastIgnoredMessage = cache.lastIgnoredMessage.substring(0, cache.lastIgnoredMessage.length() - 1);

				if (cache.lastIgnoredMessage.equalsIgnoreCase(checked)) {
					cache.lastIgnoredMessage = null;

					continue;
				}
			}

			if (this.isInChannel(online))
				recipients.add(online);
		}

		// Range then party filtering apply only when a player is sending; console, Bungee and
		// Discord input reach all members.
		if (player != null) {
			if (range != null)
				removeOutsideRange(player, recipients);

			if (party != null) {
				removeNoParty(player, recipients);

				// An empty set after the party filter means the sender has no party here, so they
				// are told and the whole send aborts through NoPartyError.
				if (recipients.isEmpty()) {
					final String noPartyMessage = party == ChannelParty.PLOT ? Localization.Channels.NO_PLOT : Localization.Channels.NO_PARTY;

					Common.tell(player, "&7" + noPartyMessage.replace("{party}", party.getLocale()));

					throw new NoPartyError();
				}
			}

		} else
			Debugger.debug("channels", "Player is null, not respecting party. Potential causes: Discord, console, bungee");

		return recipients;
	}

	/*
	 * Remove recipients outside the send range unless they are exempt
	 */
	private void removeOutsideRange(Player player, Set<Player> recipients) {
		// A world-bypass sender skips all filtering, even across worlds. Otherwise the sender and
		// range-bypass receivers stay, other worlds are dropped, and same-world receivers beyond
		// the radius are dropped: with radius 100, 100 blocks stays and 150 is removed.
		if (PlayerUtil.hasPerm(player, "chatcontrol.channel.{channel}.bypass.world".replace("{channel}", getName())))
			return;

		final Location loc = player.getLocation();
		final Iterator<Player> iterator = recipients.iterator();

		while (iterator.hasNext()) {
			final Player receiver = iterator.next();

			if (receiver.getName().equals(player.getName()))
				continue;

			else if (PlayerUtil.hasPerm(receiver, "chatcontrol.channel.{channel}.bypass.range".replace("{channel}", getName())))
				continue;

			if (!receiver.getWorld().equals(player.getWorld())) {
				iterator.remove();

				continue;
			}
			if (!range.isEntireWorld() && !(loc.distance(receiver.getLocation()) <= range.getRangeBlocks()))
				iterator.remove();
		}

	}

	// Remove all players that aren't with the player in their party
	private void removeNoParty(Player pl, Set<Player> recipients) {
		// A null or empty party list clears everyone, which getRecipients turns into the no-party
		// notice.
		final Collection<? extends Player> validPlayers = getPartyRecipients(pl);

		if (validPlayers == null || validPlayers.isEmpty())
			recipients.clear();

		else {
			final Iterator<Player> iterator = recipients.iterator();

			while (iterator.hasNext()) {
				final Player receiver = iterator.next();

				if (!validPlayers.contains(receiver))
					iterator.remove();
			}
		}
		Debugger.debug("channels", "After: " + recipients);
	}

	// Return all possible players for this party
	private Collection<? extends Player> getPartyRecipients(Player pl) {
		// Each party type reads its online members from HookManager; an unhandled value fails with
		// FoException.
		switch (party) {
			case FACTION:
				return HookManager.getOnlineFactionPlayers(pl);
			case NATION:
				return HookManager.getNationPlayersOnline(pl);
			case TOWN:
				return HookManager.getTownResidentsOnline(pl);
			case PLOT:
				return HookManager.getPlotPlayers(pl);
			default:
				throw new FoException("Unhandled channel party: " + party);
		}
	}

	// ----------------------------------------------------------------------------
	// Pojo
	// ----------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		// Equality is by channel name alone.
		return obj instanceof SimpleChannel ? ((SimpleChannel) obj).getName().equals(getName()) : false;
	}

	@Override
	public String toString() {
		return "Channel{" + getName() + "}";
	}

	// ----------------------------------------------------------------------------
	// Static
	// ----------------------------------------------------------------------------

	/**
	 * Loads the channels from channels.yml file
	 */
	public static void loadChannels() {
		// Fills the static registry that isChannelLoaded, findChannel and the list methods read
		// from.
		loadedChannels.loadItems();
	}

	/**
	 * Return true if the channel with the given name is loaded
	 *
	 * @param name
	 * @return
	 */
	public static boolean isChannelLoaded(String name) {
		return loadedChannels.isItemLoaded(name);
	}

	/**
	 * Return a channel with the given name or NULL if not found
	 *
	 * @param name
	 * @return
	 */
	public static SimpleChannel findChannel(@NonNull String name) {
		return loadedChannels.findItem(name);
	}

	/**
	 * Return a list of loaded channels
	 *
	 * @return
	 */
	public static List<SimpleChannel> getChannels() {
		return loadedChannels.getItems();
	}

	/**
	 * Return all loaded channel names
	 *
	 * @return
	 */
	public static List<String> getChannelNames() {
		return loadedChannels.getItemNames();
	}

	@Override
	public String getChatFormat() {
		return chatFormat;
	}

	@Override
	public String getLogFormat() {
		return logFormat;
	}

	@Override
	public String getConsoleFormat() {
		return consoleFormat;
	}

	@Override
	public String getDiscordFormat() {
		return discordFormat;
	}

	@Override
	public MessageRange getRange() {
		return range;
	}

	@Override
	public ChannelParty getParty() {
		return party;
	}

	@Override
	public boolean isBungee() {
		return bungee;
	}

	@Override
	public boolean isMuted() {
		return muted;
	}

	@Override
	public boolean isDiscord() {
		return discord;
	}

	/*
	 * Used to break the method here because no recipients are available
	 */
	private final class NoPartyError extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
