/*
 * Handles the channel command. With no arguments it prints the sender's channels and the channels
 * they may use. Otherwise the first argument is resolved through Param to one subcommand that
 * joins, leaves, switches, sets, sends to, spies on, mutes or lists a channel. Each subcommand
 * needs the base permission and its own node, and several also check a per-channel node such as
 * chatcontrol.channel.<channel>.join.<mode>, .leave, .send or .mute. Channel lookups go through
 * prepareChannel, which stops the command on an unknown name, and leave and switch also pass
 * through prepareChannelJoinLeave for membership checks. tabComplete follows the same argument
 * layout for its suggestions.
 */
package org.mimefen.chatcontrol.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.CheckResult;
import org.mimefen.chatcontrol.api.EventCancelledException;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.lib.fo.ChatUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.TabUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.collection.StrictMap;
import org.mimefen.chatcontrol.lib.fo.command.SimpleCommand;
import org.mimefen.chatcontrol.lib.fo.exception.CommandException;
import org.mimefen.chatcontrol.lib.fo.model.Replacer;
import org.mimefen.chatcontrol.listener.ListenerChecker;
import org.mimefen.chatcontrol.model.SimpleChannel;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.Localization;

/**
 * A simple command for setting up channels
 */
public final class ChannelCommand extends SimpleCommand {

	/**
	 * Construct a new command
	 */
	public ChannelCommand() {
		// Aliases come from channel settings, and SEND reuses the first alias to re-run this
		// command as a join.
		super(ChannelSettings.COMMAND_ALIASES);

		// No base permission is set here because onCommand checks chatcontrol.command.channels
		// itself, and only after the no-argument overview has been handled.
		setPermission(null);
		// HELP is handled as an explicit subcommand instead.
		setAutoHandleHelp(false);
	}

	// ----------------------------------------------------------------
	// Sub parameters
	// ----------------------------------------------------------------

	/**
	 * The parameters
	 */
	private enum Param {
		/**
		 * Each constant pairs a subcommand label with its aliases. Labels equal the lowercased
		 * constant names, so toString() and label agree, and both feed usage text, permission
		 * nodes and tab completion.
		 */
		JOIN("join", "j"),
		LEAVE("leave", "l"),
		SWITCH("switch", ""),
		/**
		 * SET and LIST pass a boolean, which selects the second constructor. SET turns off
		 * channel-name completion because its first argument is a player, while every constant
		 * built by the first constructor keeps the default true.
		 */
		SET("set", false),
		SEND("send", "s"),
		SPY("spy"),
		MUTE("mute", "m"),
		HELP("help", "?"),
		LIST("list", true);

		/**
		 * The string name of this parameter
		 */
		private final String label;

		/**
		 * The string optional arguments
		 */
		private final String[] aliases;

		/**
		 * Is the first argument a channel label that should be tab clickable?
		 */
		private boolean listChannels = true;

		/**
		 * Create new parameter
		 *
		 * @param param
		 * @param aliases
		 */
		Param(final String param, final String... aliases) {
			label = param;
			this.aliases = aliases;
		}

		/**
		 * Used when listChannels must be given; for SET and LIST the varargs aliases stay empty.
		 */
		Param(final String param, boolean listChannels, final String... aliases) {
			label = param;
			this.listChannels = listChannels;
			this.aliases = aliases;
		}

		/**
		 * Parse parameter from a string
		 *
		 * @param arg
		 * @return
		 */
		private static Param find(final String arg) {

			// Constants are scanned in declaration order, and for each one the label is tried
			// before its aliases, so "j" resolves to JOIN and "?" to HELP. Matching is
			// case-sensitive.
			for (final Param p : values()) {
				if (p.label.equals(arg))
					return p;

				if (p.aliases != null && Arrays.asList(p.aliases).contains(arg))
					return p;
			}

			// Null signals an unknown subcommand. onCommand turns it into the invalid-arguments
			// message, and tabComplete gives no second-level suggestions for it.
			return null;
		}

		/**
		 * Checks for the permission node
		 *
		 * @param cmd
		 */
		private void checkPerm(final SimpleCommand cmd) throws CommandException {
			// Delegates to the command's permission check with this subcommand's node.
			cmd.checkPerm(formPerm());
		}

		private String formPerm() {
			// For example, JOIN yields chatcontrol.command.channels.join. LIST appends .players
			// and .players.spying to its node for its extra checks.
			return "chatcontrol.command.channels." + label;
		}

		/**
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Lowercases the constant name, so SWITCH becomes "switch", matching the label.
			return super.toString().toLowerCase();
		}
	}

	/**
	 * Reads a mode from args[argument] only when it is the last argument; otherwise WRITE is the
	 * default. For '/ch join global read', args has length 3 and argument is 2, so READ is parsed.
	 * '/ch join global' gives WRITE, and so does a call with extra trailing arguments.
	 */
	private ChannelMode parseMode(final int argument) throws CommandException {
		ChannelMode mode = null;

		try {
			// The input is uppercased before valueOf, so 'spy' and 'SPY' both match.
			mode = args.length == argument + 1 ? ChannelMode.valueOf(args[argument].toUpperCase()) : ChannelMode.WRITE;
		} catch (final IllegalArgumentException ex) {
			// valueOf throws IllegalArgumentException for an unknown name, and the reply then
			// lists every ChannelMode value joined by commas.
			returnTell(Localization.Channels.UNKNOWN_MODE.replace("{available}", StringUtils.join(ChannelMode.values(), ", ")));
		}

		return mode;
	}

	// ----------------------------------------------------------------
	// Main
	// ----------------------------------------------------------------

	/**
	 * All subcommands: join, leave, switch, set, send, spy, mute, list, help
	 *
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#onCommand()
	 */
	@Override
	protected void onCommand() {
		// With no arguments the command only prints the overview and ends through returnTell. The
		// code after this block relies on that, since it reads args[0].
		if (args.length == 0) {
			// The overview is refused while channels are disabled, with a fixed hint about the
			// config file.
			checkBoolean(ChannelSettings.ENABLED, "&3" + Localization.Parts.CHATCONTROL + " &8// &7Channel functionality is &cdisabled&7. Set 'Enabled' to 'true' in channels.yml to turn it on.");

			final List<String> currentChannels = new ArrayList<>();

			// Console has no channels, so its overview gets an empty list and a count of 0.
			if (sender instanceof Player) {
				final StrictMap<Channel, ChannelMode> current = ChannelSettings.getChannels(getPlayer());

				for (final Map.Entry<Channel, ChannelMode> e : current.entrySet())
					currentChannels.add(Localization.Channels.LIST_FORMAT_CHANNEL_LINE
							.replace("{channel}", e.getKey().getName())
							.replace("{mode}", e.getValue().getLocalizedName()));
			}

			// The four placeholders are replaced by the values in the order given. The result is
			// then split on newlines so that each line can carry its own prefix tag.
			final String[] format = StringUtils.join(Replacer.of(Localization.Channels.LIST_FORMAT)
					.find("smooth_line", "channel_list", "channel_count", "list_format_channel_line")
					.replace(
							Common.chatLineSmooth(),
							ChannelSettings.printAuthorizedChannels(sender),
							currentChannels.size(),
							Common.join(currentChannels, "\n"))
					.getReplacedMessage())
					.split("\n");

			for (int i = 0; i < format.length; i++) {
				final String formatLine = format[i];

				// Only one tag per line is honoured, and it must come first. Lines set to null are
				// dropped by removeNullAndEmpty before sending.
				if (formatLine.startsWith("<center>"))
					format[i] = ChatUtil.center(formatLine.replace("<center>", ""));

				else if (formatLine.startsWith("<conditional_tip>"))
					format[i] = PlayerUtil.hasPerm(sender, Param.LIST.formPerm() + ".players")
							? formatLine.replace("<conditional_tip>", "") : null;

				else if (formatLine.startsWith("<no_console>"))
					format[i] = sender instanceof Player ? formatLine.replace("<no_console>", "") : null;
			}

			returnTell(Common.removeNullAndEmpty(format));
		}

		// From here on, every subcommand needs the base permission and enabled channels, and then
		// its own node through p.checkPerm.
		checkPerm("chatcontrol.command.channels");
		checkBoolean(ChannelSettings.ENABLED, Localization.Channels.CHANNELS_DISABLED);

		// The cache is null for console; it is used only in JOIN, after checkConsole.
		final SimplePlayerCache cache = sender instanceof Player ? SimplePlayerCache.getFor(getPlayer()) : null;
		// Subcommand matching is case-insensitive because the argument is lowercased here.
		final Param p = Param.find(args[0].toLowerCase());
		checkNotNull(p, Localization.Channels.INVALID_ARGUMENTS);

		p.checkPerm(this);
		// A missing second argument becomes an empty string. Each branch that uses it runs
		// checkArgs(2) first, directly or through prepareChannelJoinLeave.
		final String secondArgument = (args.length > 1 ? args[1] : "").toLowerCase();

		if (p == Param.JOIN) {
			checkConsole();
			checkArgs(2, Localization.Parts.USAGE + "/{label} " + p.toString() + " <" + Localization.Parts.CHANNEL + "> [write/read/spy]");

			final ChannelMode mode = parseMode(2);
			final Channel channel = prepareChannel(secondArgument);

			// The node is per channel and per mode, in the form
			// chatcontrol.channel.<name>.join.<mode>.
			checkPerm("chatcontrol.channel.{channel}.join.{mode}"
					.replace("{channel}", channel.getName())
					.replace("{mode}", mode.toString()));

			final ChannelMode oldMode = channel.getMode(getPlayer());
			// Joining in the mode already held is refused. Joining in a different mode is allowed
			// and replaces the old membership below.
			checkBoolean(oldMode != mode,
					Localization.Channels.ALREADY_JOINED.replace("{channel}", channel.getName()));

			final boolean canBypassLimits = PlayerUtil.hasPerm(sender, "chatcontrol.bypass.channellimit");
			final int limitRead = ChannelSettings.LIMIT_READ.getFor(sender);

			// A READ join counts the current READ channels against the sender's limit. With a
			// limit of 2 and two channels already being read, the join is refused; the bypass
			// permission skips this check.
			if (mode == ChannelMode.READ && !canBypassLimits) {
				checkBoolean(ChannelSettings.getChannels(getPlayer(), ChannelMode.READ).size() < limitRead,
						Localization.Channels.LIMIT_REACHED_READ.replace("{limit}", limitRead + ""));

			} else if (mode == ChannelMode.WRITE) {
				// Before a WRITE join, each current WRITE channel is either demoted or dropped.
				final StrictMap<Channel, ChannelMode> writeChannels = ChannelSettings.getChannels(getPlayer(), ChannelMode.WRITE);
				int readingChannelCount = ChannelSettings.getChannels(getPlayer(), ChannelMode.READ).size();

				// The running count includes channels demoted earlier in this loop. With a read
				// limit of 1, no read channels, and write channels A then B in map order, A is
				// demoted and the count reaches 1, so B is removed.
				for (final Channel writeChannel : writeChannels.keySet()) {
					// SWITCH_TO_SPY decides both the demoted mode and the permission needed for
					// it: spy when set, read otherwise.
					final String permission = "chatcontrol.channel.{channel}.join.{mode}".replace("{channel}", writeChannel.getName()).replace("{mode}", ChannelSettings.SWITCH_TO_SPY ? "spy" : "read");

					// If the player has reached the reading channels limit or lacks permission, fully exit the channel
					if (readingChannelCount >= limitRead && !canBypassLimits || !hasPerm(permission)) {
						// The condition groups as (limit reached and no bypass) or missing
						// permission, so lacking the permission removes the player even when under
						// the limit.
						writeChannel.removePlayer(getPlayer());

						// Else, either set the user into READ, or force into SPY mode
					} else {
						writeChannel.setPlayer(getPlayer(), ChannelSettings.SWITCH_TO_SPY ? ChannelMode.SPY : ChannelMode.READ);

						// The count rises even on a demotion to SPY, so spy demotions also use up
						// the read limit.
						readingChannelCount++;
					}
				}
			}

			// A player already in the channel under another mode has it removed from their cache
			// before rejoining.
			if (oldMode != null)
				cache.removeChannel(channel.getName());

			// A false result from joinPlayer ends the command without the join message.
			if (!channel.joinPlayer(getPlayer(), mode))
				return;

			tell(Localization.Channels.JOIN.replace("{channel}", channel.getName()));

		} else if (p == Param.LEAVE) {
			checkConsole();

			// With toJoin false, this checks the .leave node and that the player is a member. The
			// mode argument only fills the join node and has no effect here.
			final Channel channel = prepareChannelJoinLeave(getPlayer(), p, secondArgument, false, ChannelMode.WRITE);

			// Nothing is announced if the kick fails.
			if (!channel.kickPlayer(getPlayer()))
				return;

			tell(Localization.Channels.LEAVE.replace("{channel}", channel.getName()));

			// If the player has no write channel left, make the first permitted reading channel his write channel
			final StrictMap<Channel, ChannelMode> reading = ChannelSettings.getChannels(getPlayer(), ChannelMode.READ);

			// Auto-write only triggers when AUTO_WRITE is on, no write channel remains, and at
			// least one channel is still being read.
			if (ChannelSettings.AUTO_WRITE && ChannelSettings.getChannels(getPlayer(), ChannelMode.WRITE).isEmpty() && !reading.isEmpty()) {

				// Channels are tried in the map's iteration order, and only the first one whose
				// read join permission the player holds is promoted.
				for (final Channel nextReadingChannel : reading.keySet()) {
					if (hasPerm("chatcontrol.channel.{channel}.join.{mode}".replace("{channel}", nextReadingChannel.getName()).replace("{mode}", "read"))) {

						// If the player is still a member, the mode is changed in place; otherwise
						// they are joined in WRITE.
						if (nextReadingChannel.isInChannel(getPlayer()))
							nextReadingChannel.setPlayer(getPlayer(), ChannelMode.WRITE);
						else
							nextReadingChannel.joinPlayer(getPlayer(), ChannelMode.WRITE);

						tell(Localization.Channels.JOIN.replace("{channel}", nextReadingChannel.getName()));
						break;
					}
				}
			}

		} else if (p == Param.SWITCH) {
			checkArgs(2, Localization.Parts.USAGE + "/ch " + p + " <" + Localization.Parts.CHANNEL + "> [mode]");
			checkConsole();

			final StrictMap<Channel, ChannelMode> current = ChannelSettings.getChannels(getPlayer());
			// Switching needs exactly one current channel in any mode; zero channels or several
			// are refused.
			checkBoolean(current.size() == 1, Localization.Channels.CANNOT_SWITCH_ILLEGAL_CHANNELS);

			// The current channel goes through the leave checks, so the player needs its .leave
			// node.
			final Channel oldChannel = prepareChannelJoinLeave(getPlayer(), p, current.getFirstKey().getName(), false, ChannelMode.WRITE);

			final ChannelMode mode = parseMode(2);
			// The target goes through the join checks, which refuse a channel already held in the
			// same mode.
			final Channel newChannel = prepareChannelJoinLeave(getPlayer(), p, secondArgument, true, mode);

			// The old channel is left first, and then the new one is joined.
			oldChannel.kickPlayer(getPlayer());

			// A false join result ends the command without the switch message.
			if (!newChannel.joinPlayer(getPlayer(), mode))
				return;

			returnTell(Localization.Channels.SWITCH
					.replace("{channel}", newChannel.getName())
					.replace("{mode}", mode.toString().toLowerCase())
					.replace("{oldChannel}", oldChannel.getName()));

		} else if (p == Param.SET) {
			// SET takes a player at args[1] and a channel at args[2], with an optional mode at
			// args[3].
			checkArgs(3, Localization.Parts.USAGE + "/ch " + p + " <" + Localization.Parts.PLAYER + "> <" + Localization.Parts.CHANNEL + "> [mode]");

			final Player selectedPlayer = lookupPlayer(args[1]);
			final Channel channel = prepareChannel(args[2]);

			// The mode is parsed even when the player is being removed, because the reply includes
			// it.
			final ChannelMode mode = parseMode(3);

			// Create message
			String message = "";

			// SET toggles: membership in any mode removes the player whatever mode was given, and
			// no per-channel permission is checked.
			if (channel.isInChannel(selectedPlayer)) { // Leaving
				channel.removePlayer(selectedPlayer);
				message = Localization.Channels.UNSET;

			} else { // Joining
				channel.setPlayer(selectedPlayer, mode);
				message = Localization.Channels.SET;
			}

			returnTell(message
					.replace("{player}", selectedPlayer.getName())
					.replace("{mode}", mode.toString().toLowerCase())
					.replace("{channel}", channel.getName()));

		} else if (p == Param.SEND) {
			checkArgs(2, Localization.Parts.USAGE + "/{label} " + p + " <" + Localization.Parts.CHANNEL + "> [" + Localization.Parts.MESSAGE + "]");

			final SimpleChannel channel = prepareChannel(secondArgument);

			// The send node is built from the lowercased argument as typed.
			checkPerm("chatcontrol.channel.{channel}.send".replace("{channel}", secondArgument));

			// The joined requirement applies only to players.
			if (ChannelSettings.SEND_REQUIRE_JOINED && sender instanceof Player && !channel.isInChannel(getPlayer()))
				returnTell(Localization.Channels.SEND_REQUIRE_JOIN.replace("{channel}", channel.getName()));

			// Everything from the third argument on forms the message, so '/ch send staff hello
			// all' yields 'hello all'. Without it the message is null.
			String message = args.length > 2 ? Common.joinRange(2, args) : null;

			// If the message is made by a player, run it via our listener checks
			if (sender instanceof Player && message != null) {
				// Player messages pass the same checks as normal chat. A cancelled check ends the
				// command silently, and a changed message replaces the original.
				CheckResult result = new CheckResult(message, getPlayer());

				try {
					result = ListenerChecker.checkMessage(result);
				} catch (final EventCancelledException ex) {
					return;
				}

				if (result.hasMessageChanged())
					message = result.getMessage();
			}

			if (message != null)
				channel.sendMessage(sender, message, true);
			else {
				// With no message, console is stopped here, and a player re-runs this command as
				// '<first alias> join <channel>'.
				checkConsole();

				getPlayer().performCommand(ChannelSettings.COMMAND_ALIASES.get(0) + " join " + channel.getName());
			}

		} else if (p == Param.SPY) {
			checkConsole();
			checkArgs(2, Localization.Parts.USAGE + "/{label} " + p + " <" + Localization.Parts.CHANNEL + ">");

			final Channel channel = prepareChannel(secondArgument);

			checkPerm("chatcontrol.channel.{channel}.join.{mode}"
					.replace("{channel}", channel.getName())
					.replace("{mode}", ChannelMode.SPY.toString()));

			// Spy toggles on membership in any mode, so a reader or writer of the channel is
			// removed as well.
			final boolean has = channel.isInChannel(getPlayer());

			if (has)
				channel.removePlayer(getPlayer());
			else
				channel.setPlayer(getPlayer(), ChannelMode.SPY);

			tell((has ? Localization.Channels.UNSPY : Localization.Channels.SPY).replace("{channel}", channel.getName()));

		} else if (p == Param.MUTE) {
			checkArgs(2, Localization.Parts.USAGE + "/{label} " + p + " <" + Localization.Parts.CHANNEL + ">");

			final Channel channel = prepareChannel(secondArgument);

			checkPerm("chatcontrol.channel.{channel}.mute".replace("{channel}", channel.getName()));

			final boolean muted = channel.isMuted();

			channel.setMuted(!muted);

			// The reply reflects the new state, so a channel that was muted gets the unmute
			// message.
			tell((muted ? Localization.Channels.UNMUTE : Localization.Channels.MUTE).replace("{channel}", channel.getName()));

		} else if (p == Param.LIST) {
			// A channel argument is required here; the no-argument overview is what lists
			// channels.
			checkArgs(2, Localization.Parts.USAGE + "/{label} " + p + " <" + Localization.Parts.CHANNEL + ">");

			final Channel channel = prepareChannel(secondArgument);

			final StrictList<String> playersInChannel = new StrictList<>();

			for (final Map.Entry<Player, ChannelMode> e : channel.getPlayers().entrySet()) {
				final String player = e.getKey().getName();
				final ChannelMode mode = e.getValue();
				final Player online = Bukkit.getPlayer(player);

				// Online vanished members are hidden unless the sender may see vanished players.
				// Spies are hidden unless the sender has
				// chatcontrol.command.channels.list.players.spying. Members not found online are
				// shown, each as 'name (mode)'.
				if ((online == null || !PlayerUtil.isVanished(online) || PlayerUtil.hasPerm(sender, "chatcontrol.command.tell.vanished")) &&
						(mode != ChannelMode.SPY || PlayerUtil.hasPerm(sender, Param.LIST.formPerm() + ".players.spying")))

					playersInChannel.add(player + " (" + mode + ")");
			}

			// An empty result shows the localized 'none' word instead of a blank list.
			if (playersInChannel.isEmpty())
				playersInChannel.add(Localization.Parts.NONE);

			returnTell(Localization.Channels.PLAYERS
					.replace("{channel}", channel.getName())
					.replace("{player_list}", playersInChannel.join(", ")));

		} else if (p == Param.HELP) {
			tell(getMultilineUsageMessage());
		}
	}

	/**
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#getMultilineUsageMessage()
	 */
	@Override
	protected String[] getMultilineUsageMessage() {
		// Fixed help lines, the same for every sender whatever their permissions.
		return new String[] {
				"&8" + Common.chatLine(),
				"&3  Channel Menu",
				" ",
				"&2  [] &f= optional arguments (use only 1 at once)",
				"&6  <> &f= required arguments",
				" ",
				"  &f/{label} join &6<channel> &2[mode] &e- Join a channel.",
				"  &f/{label} leave &6<channel> &e- Leave a channel.",
				"  &f/{label} switch &6<toChannel> &e- Quickly change channels.",
				"  &f/{label} mute &6<channel> &e- (Un)Silence a channel.",
				"  &f/{label} set &6<player> &6<channel> &2[mode] &e- Set a channel for player, or kicks him out of the channel if already joined.",
				"  &f/{label} send &6<channel> [message] &e- Send messages to a channel or toggle the channel.",
				"  &f/{label} spy &6<channel> &e- Secretly receive channel messages.",
				"  &f/{label} list &2[channel] &e- Browse channels or players inside.",
				"&8" + Common.chatLine() };
	}

	// ----------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------

	/**
	 * Returns the channel for the given parameter and checks all permissions
	 */
	private Channel prepareChannelJoinLeave(final Player player, final Param p, final String name, final boolean toJoin, final ChannelMode mode) throws CommandException {
		// Repeats the argument check so that LEAVE, which has no checkArgs of its own, still gets
		// a usage message.
		checkArgs(2, Localization.Parts.USAGE + "/{label} " + p.toString() + " <" + Localization.Parts.CHANNEL + ">");
		final Channel channel = prepareChannel(name);

		// The node uses the name as passed, for example chatcontrol.channel.global.leave.
		// Permission is checked before membership.
		checkPerm((toJoin ? "chatcontrol.channel.{channel}.join.{mode}" : "chatcontrol.channel.{channel}.leave").replace("{channel}", name).replace("{mode}", mode.toString()));

		// Being in the channel under a different mode does not block a join.
		if (toJoin && channel.isInChannel(player) && channel.getMode(player) == mode)
			returnTell(Localization.Channels.ALREADY_JOINED.replace("{channel}", name));

		if (!toJoin && !channel.isInChannel(player))
			returnTell(Localization.Channels.NOT_IN_CHANNEL.replace("{channel}", name));

		Valid.checkNotNull(channel, "Error preparing channel: " + name);
		return channel;
	}

	/**
	 * A shell to prepare channel but using our sender object
	 *
	 * @param name
	 * @return
	 */
	private SimpleChannel prepareChannel(final String name) throws CommandException {
		return prepareChannel(name, sender);
	}

	/**
	 * Return a channel by name, stopping the command if it does not exist
	 */
	private SimpleChannel prepareChannel(final String name, final CommandSender sender) throws CommandException {
		// An unknown name stops the command, and the reply lists the channels the sender may use.
		final SimpleChannel channel = ChannelSettings.getChannel(name);
		checkBoolean(channel != null, Localization.Channels.UNKNOWN_CHANNEL.replace("{channel}", name).replace("{channel_list}", ChannelSettings.printAuthorizedChannels(sender)));

		return channel;
	}

	private Player lookupPlayer(final String name) throws CommandException {
		final Player pl = Bukkit.getPlayer(name);
		// Unknown or offline names stop the command with the invalid-player message.
		checkBoolean(pl != null && pl.isOnline(), Localization.INVALID_PLAYER.replace("{player}", name));

		return pl;
	}

	// ----------------------------------------------------------------
	// Tab completion
	// ----------------------------------------------------------------

	/**
	 * @see org.mimefen.chatcontrol.lib.fo.command.SimpleCommand#tabComplete()
	 */
	@Override
	public List<String> tabComplete() {
		// Without the base permission, nothing is suggested.
		if (!PlayerUtil.hasPerm(sender, "chatcontrol.command.channels"))
			return null;

		// Unlike onCommand, the first argument is matched here without lowercasing.
		final Param p = args.length > 0 ? Param.find(args[0]) : null;

		// For the first argument, subcommand labels starting with the typed prefix are suggested
		// in declaration order, so 's' gives switch, set, send and spy. Aliases are never
		// suggested.
		if (args.length == 1) {
			final List<String> tab = new ArrayList<>();
			final String param = args[0].toLowerCase();

			for (final Param otherParam : Param.values())
				if (otherParam.toString().startsWith(param))
					tab.add(otherParam.toString());

			return tab;
		}

		if (p != null && args.length == 2) {

			// SET's second argument is a player name, so null is returned instead of a channel
			// list.
			if (p == Param.SET)
				return null;

			else if (p.listChannels) {
				final List<String> authorized = ChannelSettings.getAuthorizedChannels(sender);

				// If player, exclude channels they are in (when joining) or not in (when leaving)
				if (sender instanceof Player && (p == Param.LEAVE || p == Param.JOIN)) {

					for (final Iterator<String> it = authorized.iterator(); it.hasNext();) {
						final String channel = it.next();

						if (p == Param.JOIN && ChannelSettings.isInChannel((Player) sender, channel) || p == Param.LEAVE && !ChannelSettings.isInChannel((Player) sender, channel))
							it.remove();
					}
				}

				return TabUtil.complete(args[1], authorized);
			}

		} else if (p != null && args.length == 3) {
			// For the third argument, SET gets channel names and JOIN gets modes.
			if (p == Param.SET)
				return TabUtil.complete(args[2], ChannelSettings.getAuthorizedChannels(sender));

			if (p == Param.JOIN)
				return TabUtil.complete(args[2], Arrays.asList("read", "write", "spy"));

		} else if (p != null && args.length == 4 && p == Param.SET)
			return TabUtil.complete(args[3], Arrays.asList("read", "write", "spy"));

		// Every other position, including HELP arguments, gets no suggestions.
		return new ArrayList<>();
	}
}
