package org.mimefen.chatcontrol.settings;

import java.lang.reflect.Field;

import org.apache.commons.lang.WordUtils;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;

/** The messages players read, in localization.yml; the key of a field is its name in Title_Case */
public final class Localization extends YamlStaticConfig {

	/** Chat too soon after joining, {time} {seconds} */
	public static String ANTIBOT_DELAY_CHAT;
	/** Command too soon after joining, {time} {seconds} */
	public static String ANTIBOT_DELAY_COMMANDS;
	/** Kick screen when rejoining too soon, {time} {seconds} */
	public static String ANTIBOT_DELAY_REJOIN;
	/** Kick screen for a disallowed nickname */
	public static String ANTIBOT_DISALLOWED_NICKNAME;
	/** Too many capitals */
	public static String ANTISPAM_CAPS_MESSAGE;
	/** Too many commands, {limit} {period} */
	public static String ANTISPAM_LIMIT_COMMANDS;
	/** Too many messages, {limit} {period} */
	public static String ANTISPAM_LIMIT_MESSAGE;
	/** Repeating what another player said */
	public static String ANTISPAM_PARROT;
	/** A command like the last one */
	public static String ANTISPAM_SIMILAR_COMMAND;
	/** A message like the last ones */
	public static String ANTISPAM_SIMILAR_MESSAGE;
	/** Chat before moving */
	public static String CANNOT_CHAT_UNTIL_MOVED;
	/** Chat during the mute */
	public static String CANNOT_CHAT_WHILE_MUTED;
	/** Command before moving */
	public static String CANNOT_COMMAND_UNTIL_MOVED;
	/** Command during the mute */
	public static String CANNOT_COMMAND_WHILE_MUTED;
	/** Sign during the mute */
	public static String CANNOT_SIGNS_WHILE_MUTED;
	/** Nobody near heard the message */
	public static String CHAT_OUT_OF_RANGE;
	/** Wait before chatting again, {time} {seconds} */
	public static String CHAT_WAIT_MESSAGE;
	/** Wait before the next command, {time} {seconds} */
	public static String COMMAND_WAIT_MESSAGE;
	/** Join message when the message is "default" */
	public static String FALLBACK_JOIN_MSG;
	/** Quit message when the message is "default" */
	public static String FALLBACK_QUIT_MSG;
	/** Kick message when the message is "default" */
	public static String FALLBACK_KICK_MSG;
	/** Unknown player, {player} */
	public static String INVALID_PLAYER;
	/** An anvil name was refused */
	public static String ITEM_ANVIL_BROKE;
	/** A lacking permission, {permission} */
	public static String NO_PERMISSION;
	/** A player command run from the console */
	public static String NO_CONSOLE;
	/** A sign was refused */
	public static String SIGNS_BROKE;
	/** A sign with the same text as the last one */
	public static String SIGNS_DUPLICATION;
	/** Staff notice of a duplicated sign, {message} {player} */
	public static String SIGNS_DUPLICATION_STAFF;

	@Override
	protected void load() throws Exception {
		createFileAndLoad("localization.yml");
	}

	/*
	 * Loaded manually
	 */
	private static void init() {
		pathPrefix(null);
		loadFields(Localization.class);
	}

	/*
	 * Read each String field of the class from the key of its name in Title_Case, e.g. NO_REPLY from No_Reply
	 */
	private static void loadFields(final Class<?> clazz) {
		try {
			for (final Field field : clazz.getDeclaredFields())
				if (field.getType() == String.class)
					field.set(null, getString(WordUtils.capitalizeFully(field.getName(), new char[] { '_' })));

		} catch (final IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** A word with its singular and plural, read like "second, seconds" */
	public static final class Noun {
		private final String singular, plural;

		private Noun(final String raw) {
			final String[] parts = raw.split(",");

			singular = parts[0].trim();
			plural = parts.length > 1 ? parts[1].trim() : singular;
		}

		/**
		 * @param count
		 * @return the count and the word, e.g. "1 second" or "5 seconds"
		 */
		public String formatWithCount(final long count) {
			return count + " " + formatWithoutCount(count);
		}

		/**
		 * @param count
		 * @return the word alone, singular for 1, plural otherwise
		 */
		public String formatWithoutCount(final long count) {
			return count == 1 ? singular : plural;
		}
	}

	/** Channels, most with {channel} */
	public static final class Channels {
		/** Joining a channel one is in */
		public static String ALREADY_JOINED;
		/** Switching to a channel one may not */
		public static String CANNOT_SWITCH_ILLEGAL_CHANNELS;
		/** Channels are off */
		public static String CHANNELS_DISABLED;
		/** Wrong arguments */
		public static String INVALID_ARGUMENTS;
		/** Joined, left */
		public static String JOIN, LEAVE;
		/** Reading too many channels, {limit} */
		public static String LIMIT_REACHED_READ;
		/** The /channel overview, lines split on \n */
		public static String LIST_FORMAT;
		/** One line of the overview, {mode} */
		public static String LIST_FORMAT_CHANNEL_LINE;
		/** Channel muted, unmuted */
		public static String MUTE, UNMUTE;
		/** Speaking in a muted channel */
		public static String MUTED_CANNOT_SPEAK;
		/** The channels one is in on join */
		public static String NOTIFY_CHANNEL;
		/** In no channel on join */
		public static String NOTIFY_NO_CHANNELS;
		/** Not in the channel */
		public static String NOT_IN_CHANNEL;
		/** No party to write to, {party} */
		public static String NO_PARTY;
		/** No plot to write to, {party} */
		public static String NO_PLOT;
		/** Members, {player_list} */
		public static String PLAYERS;
		/** Someone joined, player variables */
		public static String PLAYER_JOINED;
		/** Someone left, player variables */
		public static String PLAYER_LEFT;
		/** Sending needs joining, {channel} */
		public static String SEND_REQUIRE_JOIN;
		/** Put another player in, {player} {mode} */
		public static String SET;
		/** Took another player out, {player} {mode} */
		public static String UNSET;
		/** Spying on, off */
		public static String SPY, UNSPY;
		/** Switched, {mode} {oldChannel} */
		public static String SWITCH;
		/** Unknown channel, {channel_list} */
		public static String UNKNOWN_CHANNEL;
		/** Unknown mode, {available} */
		public static String UNKNOWN_MODE;
		/** Names of the modes */
		public static String MODE_WRITE, MODE_READ, MODE_SPY;

		private static void init() {
			pathPrefix("Channels");
			loadFields(Channels.class);
		}
	}

	/** Chat */
	public static final class Chat {
		/** No permission to chat */
		public static String NO_PERMISSION;

		private static void init() {
			pathPrefix("Chat");
			loadFields(Chat.class);
		}
	}

	/** The /ignore command */
	public static final class Ignore {
		/** Ignoring oneself */
		public static String CANNOT_YOURSELF;
		/** Now ignoring, {player} */
		public static String IGNORE;
		/** No longer ignoring, {player} */
		public static String UNIGNORE;
		/** The ignored players, {size} {players} */
		public static String LIST;

		private static void init() {
			pathPrefix("Ignore");
			loadFields(Ignore.class);
		}
	}

	/** Private messages */
	public static final class PM {
		/** The receiver is away, {player} */
		public static String AFK_WARNING;
		/** Messaging oneself */
		public static String CANNOT_MSG_SELF;
		/** Conversation started, {conversable} {end} */
		public static String CONVERSING_ENABLED;
		/** Conversation ended, {conversable} */
		public static String CONVERSING_DISABLED;
		/** The receiver ignores one, {player} */
		public static String IGNORE_WARNING;
		/** Nobody to reply to */
		public static String NO_REPLY;
		/** The receiver turned messages off, {player} */
		public static String TOGGLE_PM_WARNING;

		private static void init() {
			pathPrefix("Private_Messages");
			loadFields(PM.class);
		}
	}

	/** Words used in other messages */
	public static final class Parts {
		/** The plug-in's name */
		public static String CHATCONTROL;
		/** The words channel, message, none, player */
		public static String CHANNEL, MESSAGE, NONE, PLAYER;
		/** Start of usage messages */
		public static String USAGE;
		/** "second"/"seconds" */
		public static Noun SECONDS;

		private static void init() {
			pathPrefix("Parts");
			loadFields(Parts.class);
			SECONDS = new Noun(getString("Seconds"));
		}
	}

	/** Players */
	public static final class Player {
		/** Never played here, {player} */
		public static String NEVER_PLAYED;

		private static void init() {
			pathPrefix("Player");
			loadFields(Player.class);
		}
	}

	/** The /spy command */
	public static final class Spy {
		/** Spying on, off */
		public static String ENABLED, DISABLED;
		/** Spying turned on at join */
		public static String AUTO_ENABLED;

		private static void init() {
			pathPrefix("Spy");
			loadFields(Spy.class);
		}
	}

	/** The /togglebroadcast command, {player} */
	public static final class ToggleBC {
		/** Broadcasts shown */
		public static String ON;
		/** Broadcasts hidden */
		public static String OFF;

		private static void init() {
			pathPrefix("Toggle_Broadcast");
			loadFields(ToggleBC.class);
		}
	}

	/** The /togglepm command, {player} */
	public static final class TogglePM {
		/** Private messages received */
		public static String ON;
		/** Private messages refused */
		public static String OFF;

		private static void init() {
			pathPrefix("Toggle_PM");
			loadFields(TogglePM.class);
		}
	}

	/** The /mute command, {player} */
	public static final class Mute {
		/** The chat was muted */
		public static String MUTED;
		/** The chat was unmuted */
		public static String UNMUTED;

		private static void init() {
			pathPrefix("Mute");
			loadFields(Mute.class);
		}
	}

	/** The /adminchat command */
	public static final class AdminChat {
		/** Writing in admin chat */
		public static String ENABLED;
		/** Back to normal chat */
		public static String DISABLED;

		private static void init() {
			pathPrefix("Admin_Chat");
			loadFields(AdminChat.class);
		}
	}
}
