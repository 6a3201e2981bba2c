package org.mimefen.chatcontrol.settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.model.SimpleTime;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;
import org.mimefen.chatcontrol.model.PlayerGroup;

/** The main settings, in settings.yml */
public final class Settings extends YamlStaticConfig {

	/** Replace accented letters before the rules are matched? */
	public static Boolean REPLACE_DIACRITIC;

	/** Data of players inactive for longer than this is removed */
	public static SimpleTime CLEAR_DATA_INACTIVE;

	/** Debug sections printed to the console, "*" = all */
	public static List<String> DEBUG;

	@Override
	protected void load() throws Exception {
		createFileAndLoad("settings.yml");
	}

	/*
	 * Loaded manually
	 */
	private static void init() {
		pathPrefix(null);

		REPLACE_DIACRITIC = getBoolean("Replace_Diacritic");
		CLEAR_DATA_INACTIVE = getTime("Clear_Data_If_Inactive");
		DEBUG = getStringList("Debug");
	}

	/*
	 * Read a delay in seconds whose value groups may override
	 */
	private static PlayerGroup<Integer> getGroup(final PlayerGroup.Type type, final String path) {
		return new PlayerGroup<>(type, getInteger(path));
	}

	/** A sound with its volume and pitch, read like "ENTITY_CHICKEN_EGG, 1.0, 1.5" */
	public static final class SimpleSound {
		private final Sound sound;
		private final float volume, pitch;

		private SimpleSound(final String raw) {
			final String[] parts = raw.split(",");

			sound = Sound.valueOf(parts[0].trim().toUpperCase());
			volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1F;
			pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1F;
		}

		/**
		 * Play the sound to the player at his location
		 *
		 * @param player
		 */
		public void play(final Player player) {
			player.playSound(player.getLocation(), sound, volume, pitch);
		}
	}

	/** Value groups: a player is in a group by the permission chatcontrol.group.&lt;name&gt; */
	public static final class Groups {
		private static LinkedHashMap<String, LinkedHashMap<String, Object>> groups;

		private static void init() {
			pathPrefix(null);

			groups = getValuesAndKeys("Groups");
		}

		/**
		 * @return the group names in file order
		 */
		public static Set<String> getNames() {
			return groups.keySet();
		}

		/**
		 * Return the group's value for the type (key = the type name in Title_Case), or null if unset
		 *
		 * @param group
		 * @param type
		 * @return
		 */
		public static Object getValue(final String group, final PlayerGroup.Type type) {
			final Map<String, Object> values = groups.get(group);

			return values == null ? null : values.get(WordUtils.capitalizeFully(type.name(), new char[] { '_' }));
		}
	}

	/** Priorities of the chat and sign listeners */
	public static final class ListenerPriority {
		/** Of the chat checker, the chat formatter and the sign checker */
		public static EventPriority CHECKER, FORMATTER, SIGNS;

		private static void init() {
			pathPrefix("Listener_Priority");

			CHECKER = getPriority("Checker");
			FORMATTER = getPriority("Formatter");
			SIGNS = getPriority("Signs");
		}

		private static EventPriority getPriority(final String path) {
			return EventPriority.valueOf(getString(path).toUpperCase());
		}
	}

	/** The admin chat */
	public static final class AdminChat {
		public static Boolean ENABLED;
		/** Messages starting with this go to admin chat, "none" turns it off */
		public static String SHORTCUT;
		public static StrictList<String> COMMAND_ALIASES;

		private static void init() {
			pathPrefix("Admin_Chat");

			ENABLED = getBoolean("Enabled");
			SHORTCUT = getString("Shortcut");
			COMMAND_ALIASES = getCommandList("Command_Aliases");
		}
	}

	/** The network-wide chat */
	public static final class BungeeChat {
		public static Boolean ENABLED;
		/** Do players chat network-wide on join? */
		public static Boolean ENABLED_BY_DEFAULT;
		/** Messages starting with this go network-wide, "none" turns it off */
		public static String SHORTCUT;

		private static void init() {
			pathPrefix("Bungee_Chat");

			ENABLED = getBoolean("Enabled");
			ENABLED_BY_DEFAULT = getBoolean("Enabled_By_Default");
			SHORTCUT = getString("Shortcut");
		}
	}

	/** BungeeCord */
	public static final class Bungee {
		public static Boolean ENABLED;
		/** Prefix of messages from other servers, with {server_name} */
		public static String PREFIX;

		private static void init() {
			pathPrefix("Bungee");

			ENABLED = getBoolean("Enabled");
			PREFIX = getString("Prefix");
		}
	}

	/** Announcements from the network */
	public static final class Announcer {
		/** Sound played with an announcement */
		public static SimpleSound SOUND;
		/** Log announcements to the console? */
		public static Boolean LOG_CONSOLE;

		private static void init() {
			pathPrefix("Announcer");

			SOUND = new SimpleSound(getString("Sound"));
			LOG_CONSOLE = getBoolean("Log_To_Console");
		}
	}

	/** Protection from bots */
	public static final class AntiBot {
		/** Seconds after joining before one may chat */
		public static PlayerGroup<Integer> DELAY_CHAT;
		/** Seconds after joining before one may run commands */
		public static PlayerGroup<Integer> DELAY_COMMANDS;
		/** Seconds before one may join again */
		public static Integer DELAY_REJOIN;
		/** Nicknames (regex) that may not join */
		public static List<String> BLACKLISTED_NICKS;
		/** Block chat until the player moved? */
		public static Boolean BLOCK_CHAT_UNTIL_MOVED;
		/** Commands blocked until the player moved */
		public static List<String> BLACKLISTED_CMDS_UNTIL_MOVED;
		/** Show join and quit messages only of logged-in players? */
		public static Boolean QUIT_JOIN_ONLY_WHEN_LOGGED;
		/** Block signs with the same text as the last one? */
		public static Boolean SIGNS_BLOCK_DUPLICATION;

		private static void init() {
			pathPrefix("Anti_Bot");

			DELAY_CHAT = getGroup(PlayerGroup.Type.JOIN_CHAT_DELAY, "Delay_Chat");
			DELAY_COMMANDS = getGroup(PlayerGroup.Type.JOIN_COMMAND_DELAY, "Delay_Commands");
			DELAY_REJOIN = getInteger("Delay_Rejoin");
			BLACKLISTED_NICKS = getStringList("Blacklisted_Nicknames");
			BLOCK_CHAT_UNTIL_MOVED = getBoolean("Block_Chat_Until_Moved");
			BLACKLISTED_CMDS_UNTIL_MOVED = getStringList("Block_Commands_Until_Moved");
			QUIT_JOIN_ONLY_WHEN_LOGGED = getBoolean("Quit_Join_Only_When_Logged");
			SIGNS_BLOCK_DUPLICATION = getBoolean("Block_Same_Text_Signs");
		}
	}

	/** Too many capital letters */
	public static final class AntiCaps {
		/** Check chat, check commands? */
		public static Boolean ENABLED, ENABLED_IN_COMMANDS;
		/** Commands to check */
		public static List<String> COMMANDS_TO_APPLY;
		/** Leave online player names alone? */
		public static Boolean IGNORE_USERNAMES;
		/** Shorter messages are not checked */
		public static Integer MIN_MESSAGE_LENGTH;
		/** Percent of capitals that triggers the check */
		public static Integer MIN_CAPS_PERCENTAGE;
		/** Capitals in a row that trigger the check */
		public static Integer MIN_CAPS_IN_A_ROW;
		/** Words left alone */
		public static List<String> WHITELIST;
		/** Warn points (an expression with {capsPercentage}) and their warn set */
		public static String WARN_AMOUNT, WARN_WARNING_SET;
		/** Warn only above this percent */
		public static Integer WARN_IF_CAPS_ABOVE_PERCENT;

		private static void init() {
			pathPrefix("Anti_Caps");

			ENABLED = getBoolean("Enabled");
			ENABLED_IN_COMMANDS = getBoolean("Enabled_In_Commands");
			COMMANDS_TO_APPLY = getStringList("Commands_To_Apply");
			IGNORE_USERNAMES = getBoolean("Ignore_Usernames");
			MIN_MESSAGE_LENGTH = getInteger("Min_Message_Length");
			MIN_CAPS_PERCENTAGE = getInteger("Min_Caps_Percentage");
			MIN_CAPS_IN_A_ROW = getInteger("Min_Caps_In_A_Row");
			WHITELIST = getStringList("Whitelist");
			WARN_AMOUNT = getString("Warn.Amount");
			WARN_WARNING_SET = getString("Warn.Set");
			WARN_IF_CAPS_ABOVE_PERCENT = getInteger("Warn.If_Above_Percent");
		}
	}

	/** Spam protection */
	public static final class AntiSpam {

		/** Of commands */
		public static final class Commands {
			/** Commands checked like chat messages */
			public static List<String> HANDLE_AS_CHAT;
			/** Most commands in the period, 0 = off */
			public static Integer LIMIT_MAX;
			public static SimpleTime LIMIT_PERIOD;
			/** Commands not limited */
			public static List<String> LIMIT_WHITELIST;
			/** Seconds between commands */
			public static PlayerGroup<Integer> DELAY;
			/** Commands without delay */
			public static List<String> WHITELIST_DELAY;
			/** Warn points for the delay ({delay}) and their warn set */
			public static String WARN_DELAY_AMOUNT, WARN_DELAY_WARN_SET;
			/** Percent of similarity to block (1-99, else off) */
			public static Integer SIMILARITY;
			/** Commands not checked for similarity */
			public static List<String> WHITELIST_SIMILARITY;
			/** Warn points for similarity ({similarityPercentage}) and their warn set */
			public static String WARN_SIMILARITY_AMOUNT, WARN_SIMILARITY_WARN_SET;
			/** Turn the three whitelists into blacklists? */
			public static Boolean WHITELIST_IS_BLACKLIST;

			private static void init() {
				pathPrefix("Anti_Spam.Commands");

				HANDLE_AS_CHAT = getStringList("Handle_As_Chat");
				LIMIT_MAX = getInteger("Limit.Max");
				LIMIT_PERIOD = getTime("Limit.Period");
				LIMIT_WHITELIST = getStringList("Limit.Whitelist");
				DELAY = getGroup(PlayerGroup.Type.COMMAND_DELAY, "Delay.Time");
				WHITELIST_DELAY = getStringList("Delay.Whitelist");
				WARN_DELAY_AMOUNT = getString("Delay.Warn_Amount");
				WARN_DELAY_WARN_SET = getString("Delay.Warn_Set");
				SIMILARITY = getInteger("Similarity.Percentage");
				WHITELIST_SIMILARITY = getStringList("Similarity.Whitelist");
				WARN_SIMILARITY_AMOUNT = getString("Similarity.Warn_Amount");
				WARN_SIMILARITY_WARN_SET = getString("Similarity.Warn_Set");
				WHITELIST_IS_BLACKLIST = getBoolean("Whitelist_Is_Blacklist");
			}
		}

		/** Of chat messages */
		public static final class Messages {
			/** Most messages in the period, 0 = off */
			public static Integer LIMIT_MAX;
			public static SimpleTime LIMIT_PERIOD;
			/** Warn points for the limit ({last_messages}) and their warn set */
			public static String LIMIT_WARN_AMOUNT, LIMIT_WARN_SET;
			/** Block repeating what others just said? */
			public static Boolean PARROT;
			/** Percent of similarity that counts as repeating */
			public static Integer PARROT_SIMILARITY_THRESHOLD;
			/** Messages that may be repeated */
			public static List<String> WHITELIST_PARROT;
			/** Seconds between messages */
			public static PlayerGroup<Integer> DELAY;
			/** Messages without delay */
			public static List<String> WHITELIST_DELAY;
			/** Warn points for the delay ({delay}) and their warn set */
			public static String WARN_DELAY_AMOUNT, WARN_DELAY_WARN_SET;
			/** Percent of similarity to block (1-99, else off) */
			public static Integer SIMILARITY;
			/** How many previous messages are compared */
			public static Integer SIMILARITY_PREVIOUS_MESSAGE_COUNT;
			/** Messages not checked for similarity */
			public static List<String> WHITELIST_SIMILARITY;
			/** Warn points for similarity ({similarityPercentage}) and their warn set */
			public static String WARN_SIMILARITY_AMOUNT, WARN_SIMILARITY_WARN_SET;

			private static void init() {
				pathPrefix("Anti_Spam.Messages");

				LIMIT_MAX = getInteger("Limit.Max");
				LIMIT_PERIOD = getTime("Limit.Period");
				LIMIT_WARN_AMOUNT = getString("Limit.Warn_Amount");
				LIMIT_WARN_SET = getString("Limit.Warn_Set");
				PARROT = getBoolean("Parrot.Enabled");
				PARROT_SIMILARITY_THRESHOLD = getInteger("Parrot.Similarity_Threshold");
				WHITELIST_PARROT = getStringList("Parrot.Whitelist");
				DELAY = getGroup(PlayerGroup.Type.MESSAGE_DELAY, "Delay.Time");
				WHITELIST_DELAY = getStringList("Delay.Whitelist");
				WARN_DELAY_AMOUNT = getString("Delay.Warn_Amount");
				WARN_DELAY_WARN_SET = getString("Delay.Warn_Set");
				SIMILARITY = getInteger("Similarity.Percentage");
				SIMILARITY_PREVIOUS_MESSAGE_COUNT = getInteger("Similarity.Previous_Messages");
				WHITELIST_SIMILARITY = getStringList("Similarity.Whitelist");
				WARN_SIMILARITY_AMOUNT = getString("Similarity.Warn_Amount");
				WARN_SIMILARITY_WARN_SET = getString("Similarity.Warn_Set");
			}
		}
	}

	/** The console filter */
	public static final class Console {
		/** Console lines hidden (equal, contained or regex) */
		public static List<String> FILTER_MESSAGES;
		/** Write hidden lines to logs/console.log? */
		public static Boolean LOG;

		private static void init() {
			pathPrefix("Console");

			FILTER_MESSAGES = getStringList("Filter_Messages");
			LOG = getBoolean("Log_Filtered");
		}
	}

	/** Grammar of chat messages */
	public static final class Grammar {
		/** Capitalize the first letter? */
		public static Boolean CAPITALIZE;
		/** Only messages at least this long */
		public static Integer CAPITALIZE_MSG_LENGTH;
		/** Add a dot at the end? */
		public static Boolean INSERT_DOT;
		/** Only messages at least this long */
		public static Integer INSERT_DOT_MSG_LENGTH;
		/** Lowercase a capital second letter? */
		public static Boolean LOWERCASE_SECOND;

		private static void init() {
			pathPrefix("Grammar");

			CAPITALIZE = getBoolean("Capitalize.Enabled");
			CAPITALIZE_MSG_LENGTH = getInteger("Capitalize.Min_Message_Length");
			INSERT_DOT = getBoolean("Insert_Dot.Enabled");
			INSERT_DOT_MSG_LENGTH = getInteger("Insert_Dot.Min_Message_Length");
			LOWERCASE_SECOND = getBoolean("Lowercase_Second_Character");
		}
	}

	/** Ignoring other players */
	public static final class Ignore {
		public static Boolean ENABLED;
		/** Hide the chat of ignored players? */
		public static Boolean CHAT;
		/** Stop private messages of ignored players? */
		public static Boolean PRIVATE_MESSAGES;
		public static StrictList<String> COMMAND_ALIASES;

		private static void init() {
			pathPrefix("Ignore");

			ENABLED = getBoolean("Enabled");
			CHAT = getBoolean("Hide_Chat");
			PRIVATE_MESSAGES = getBoolean("Stop_Private_Messages");
			COMMAND_ALIASES = getCommandList("Command_Aliases");
		}
	}

	/** The /me command */
	public static final class Me {
		public static StrictList<String> COMMAND_ALIASES;
		/** Send /me network-wide? */
		public static Boolean BUNGEE;

		private static void init() {
			pathPrefix("Me");

			COMMAND_ALIASES = getCommandList("Command_Aliases");
			BUNGEE = getBoolean("Bungee");
		}
	}

	/** Message of the day */
	public static final class Motd {
		public static Boolean ENABLED;
		/** Ticks after joining */
		public static Integer DELAY;
		public static StrictList<String> COMMAND_ALIASES;
		public static List<String> LINES;
		/** The lines for first-time players */
		public static List<String> LINES_FIRST;
		/** The lines for newcomers */
		public static List<String> LINES_NEWCOMER;

		private static void init() {
			pathPrefix("Motd");

			ENABLED = getBoolean("Enabled");
			DELAY = getInteger("Delay_Ticks");
			COMMAND_ALIASES = getCommandList("Command_Aliases");
			LINES = getStringList("Message");
			LINES_FIRST = getStringList("Message_First_Join");
			LINES_NEWCOMER = getStringList("Message_Newcomer");
		}
	}

	/** The global chat mute */
	public static final class Mute {
		public static StrictList<String> COMMAND_ALIASES;
		/** Commands blocked during the mute */
		public static List<String> DISABLED_CMDS_WHEN_MUTED;
		/** Hide join messages during the mute? */
		public static Boolean SILENT_JOIN;
		/** Hide quit and kick messages during the mute? */
		public static Boolean SILENT_QUIT;
		/** Hide death messages during the mute? */
		public static Boolean SILENT_DEATHS;
		/** Block signs during the mute? */
		public static Boolean STOP_SIGNS;

		private static void init() {
			pathPrefix("Mute");

			COMMAND_ALIASES = getCommandList("Command_Aliases");
			DISABLED_CMDS_WHEN_MUTED = getStringList("Disabled_Commands_During_Mute");
			SILENT_JOIN = getBoolean("Silence.Join_Messages");
			SILENT_QUIT = getBoolean("Silence.Quit_Messages");
			SILENT_DEATHS = getBoolean("Silence.Death_Messages");
			STOP_SIGNS = getBoolean("Prevent_Signs");
		}
	}

	/** Player data in MySQL */
	public static final class MySQL {
		/** Connect to the database? */
		public static Boolean ENABLED;
		/** Connection and table */
		public static String HOST, DATABASE, USER, PASSWORD, TABLE;
		/** Database port */
		public static Integer PORT;

		private static void init() {
			pathPrefix("MySQL");

			ENABLED = getBoolean("Enabled");
			HOST = getString("Host");
			PORT = getInteger("Port");
			DATABASE = getString("Database");
			USER = getString("User");
			PASSWORD = getString("Password");
			TABLE = getString("Table");
		}
	}

	/** Limits of players who joined first not long ago */
	public static final class Newcomer {
		/** One is a newcomer for this time after the first join */
		public static SimpleTime THRESHOLD;

		private static void init() {
			pathPrefix("Newcomer");

			THRESHOLD = getTime("Threshold");
		}

		/** Chatting */
		public static final class Chat {
			/** Stop newcomers chatting? */
			public static Boolean ENABLED;
			/** Messages allowed anyway */
			public static List<String> WHITELIST;

			private static void init() {
				pathPrefix("Newcomer.Chat");

				ENABLED = getBoolean("Enabled");
				WHITELIST = getStringList("Whitelist");
			}
		}

		/** Commands */
		public static final class Commands {
			/** Limit newcomers' commands? */
			public static Boolean ENABLED;
			/** Block the listed commands (true) or all others (false) */
			public static Boolean BLACKLIST;
			public static List<String> WHITELIST;

			private static void init() {
				pathPrefix("Newcomer.Commands");

				ENABLED = getBoolean("Enabled");
				BLACKLIST = getBoolean("Whitelist_Is_Blacklist");
				WHITELIST = getStringList("Whitelist");
			}
		}

		/** Reading the chat */
		public static final class SeeChat {
			/** Hide the chat from newcomers? */
			public static Boolean ENABLED;

			private static void init() {
				pathPrefix("Newcomer.See_Chat");

				ENABLED = getBoolean("Enabled");
			}
		}
	}

	/** Warn points */
	public static final class Points {
		/** Are warn points on? */
		public static Boolean ENABLED;
		/** Warn sets: name, then threshold points, then actions run once reached */
		public static LinkedHashMap<String, TreeMap<Integer, List<String>>> SETS;

		private static void init() {
			pathPrefix(null);

			ENABLED = getBoolean("Points.Enabled");
			SETS = new LinkedHashMap<>();

			for (final Map.Entry<String, LinkedHashMap<String, Object>> set : getValuesAndKeys("Points.Sets").entrySet()) {
				final TreeMap<Integer, List<String>> thresholds = new TreeMap<>();

				for (final Map.Entry<?, ?> e : set.getValue().entrySet())
					thresholds.put(Integer.parseInt(String.valueOf(e.getKey())), ((List<?>) e.getValue()).stream().map(String::valueOf).collect(Collectors.toList()));

				SETS.put(set.getKey(), thresholds);
			}
		}
	}

	/** Private messages */
	public static final class PrivateMessages {
		/** Are private messages on? */
		public static Boolean ENABLED;
		/** Aliases of /tell, /reply and /togglepm */
		public static StrictList<String> ALIASES_TELL, ALIASES_REPLY, ALIASES_TOGGLEPM;
		/** Send to players on other servers? */
		public static Boolean BUNGEE;
		/** Stop messaging oneself? */
		public static Boolean DENY_MSG_SELF;
		/** Format the sender sees */
		public static String FORMAT_SENDER;
		/** Format the receiver sees */
		public static String FORMAT_RECEIVER;
		/** Let the receiver reply to the sender? */
		public static Boolean REGISTER_REPLY_TO_RECEIVER;
		/** Let the sender reply to the receiver? */
		public static Boolean REGISTER_REPLY_TO_SELF;

		private static void init() {
			pathPrefix("Private_Messages");

			ENABLED = getBoolean("Enabled");
			ALIASES_TELL = getCommandList("Tell_Aliases");
			ALIASES_REPLY = getCommandList("Reply_Aliases");
			ALIASES_TOGGLEPM = getCommandList("Toggle_Aliases");
			BUNGEE = getBoolean("Bungee");
			DENY_MSG_SELF = getBoolean("Deny_Message_Self");
			FORMAT_SENDER = getString("Format_Sender");
			FORMAT_RECEIVER = getString("Format_Receiver");
			REGISTER_REPLY_TO_RECEIVER = getBoolean("Register_Reply_To_Receiver");
			REGISTER_REPLY_TO_SELF = getBoolean("Register_Reply_To_Self");
		}

		/** Conversations started by typing the prefix and a name */
		public static final class AutoStart {
			public static Boolean ENABLED;
			/** The prefix, e.g. "@" */
			public static String PREFIX;
			/** The word that ends the conversation */
			public static String END;
			/** Start one with /tell and a name only? */
			public static Boolean START_FOR_EMPTY_TELL;

			private static void init() {
				pathPrefix("Private_Messages.Auto_Start");

				ENABLED = getBoolean("Enabled");
				PREFIX = getString("Prefix");
				END = getString("End_Keyword");
				START_FOR_EMPTY_TELL = getBoolean("Start_For_Empty_Tell");
			}
		}
	}

	/** Where the rules apply */
	public static final class Rules {
		/** To chat, commands, signs? */
		public static Boolean CHAT, COMMANDS, SIGNS;
		/** Drop a blocked sign as an item? */
		public static Boolean SIGNS_DROP;
		/** To anvil item names? */
		public static Boolean ANVIL;
		/** Rewrite anvil names (true) or block them (false) */
		public static Boolean ANVIL_REPLACE;
		public static StrictList<String> CREATOR_ALIASES;

		private static void init() {
			pathPrefix("Rules");

			CHAT = getBoolean("Chat");
			COMMANDS = getBoolean("Commands");
			SIGNS = getBoolean("Signs");
			SIGNS_DROP = getBoolean("Signs_Drop");
			ANVIL = getBoolean("Anvil");
			ANVIL_REPLACE = getBoolean("Anvil_Replace");
			CREATOR_ALIASES = getCommandList("Creator_Aliases");
		}

		/** Rule sets players may choose to ignore */
		public static final class ChatIgnorer {
			public static Boolean ENABLED;
			/** The sets, name and description */
			public static LinkedHashMap<String, String> SETS;

			private static void init() {
				pathPrefix("Rules.Chat_Ignorer");

				ENABLED = getBoolean("Enabled");
				SETS = getMap("Sets", String.class, String.class);
			}
		}
	}

	/** Sound when one is mentioned */
	public static final class SoundNotify {
		public static Boolean ENABLED;
		public static SimpleSound SOUND;
		/** At most one sound per player in this many seconds */
		public static Integer COOLDOWN;
		/** Colors put before a mentioned name */
		public static String HIGHLIGHT;

		private static void init() {
			pathPrefix("Sound_Notify");

			ENABLED = getBoolean("Enabled");
			SOUND = new SimpleSound(getString("Sound"));
			COOLDOWN = getInteger("Cooldown_Seconds");
			HIGHLIGHT = getString("Highlight");
		}
	}

	/** Spying on others' commands, messages and signs */
	public static final class Spy {
		public static Boolean ENABLED;
		/** Spy on other servers too? */
		public static Boolean BUNGEE;
		/** Spy on signs? */
		public static Boolean SIGNS;
		public static StrictList<String> COMMAND_ALIASES;
		/** Commands spied on */
		public static List<String> COMMANDS;
		/** Spy on all commands but the listed? */
		public static Boolean LIST_IS_BLACKLIST;
		/** Format of spied commands, with {message} */
		public static String FORMAT;
		/** Format of spied private messages, with {message} and {receiver} */
		public static String FORMAT_PM;
		/** Format of spied signs, with {location}, {player} and {text} */
		public static String FORMAT_SIGN;
		/** Prefix of channel messages seen by spying members */
		public static String CHANNEL_PREFIX;

		private static void init() {
			pathPrefix("Spy");

			ENABLED = getBoolean("Enabled");
			BUNGEE = getBoolean("Bungee");
			SIGNS = getBoolean("Signs");
			COMMAND_ALIASES = getCommandList("Command_Aliases");
			COMMANDS = getStringList("Commands");
			LIST_IS_BLACKLIST = getBoolean("Commands_List_Is_Blacklist");
			FORMAT = getString("Format");
			FORMAT_PM = getString("Format_Private_Message");
			FORMAT_SIGN = getString("Format_Sign");
			CHANNEL_PREFIX = getString("Channel_Prefix");
		}
	}

	/** The /togglebroadcast command */
	public static final class ToggleBroadcast {
		public static StrictList<String> COMMAND_ALIASES;

		private static void init() {
			pathPrefix("Toggle_Broadcast");

			COMMAND_ALIASES = getCommandList("Command_Aliases");
		}
	}

	/** Logging what players write */
	public static final class Writer {
		public static Boolean ENABLED;
		/** Players not written down; contains() ignores case */
		public static Set<String> WHITELIST_PLAYERS;
		/** Commands written down, by their start */
		public static List<String> INCLUDE_COMMANDS;

		private static void init() {
			pathPrefix("Writer");

			ENABLED = getBoolean("Enabled");
			WHITELIST_PLAYERS = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			WHITELIST_PLAYERS.addAll(getStringList("Whitelist_Players"));
			INCLUDE_COMMANDS = getStringList("Include_Commands");
		}
	}
}
