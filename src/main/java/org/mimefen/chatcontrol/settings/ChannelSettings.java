package org.mimefen.chatcontrol.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.collection.StrictMap;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;
import org.mimefen.chatcontrol.model.PlayerGroup;
import org.mimefen.chatcontrol.model.SimpleChannel;

/**
 * Channel feature main settings
 */
public final class ChannelSettings extends YamlStaticConfig {

	/**
	 * Is the channel system enabled?
	 */
	public static Boolean ENABLED;

	/**
	 * Should we automatically join new joined players into all available channels?
	 */
	public static Boolean AUTO_JOIN;

	/**
	 * The switch to spy option
	 */
	public static Boolean SWITCH_TO_SPY;

	/**
	 * The auto write on leave option
	 */
	public static Boolean AUTO_WRITE;

	/**
	 * Command aliases
	 */
	public static StrictList<String> COMMAND_ALIASES;
	
	/**
	 * Should we send a notification on join?
	 */
	public static Boolean NOTIFY_ON_JOIN;
	
	/**
	 * Does the send command require the player to have joined the channel?
	 */
	public static Boolean SEND_REQUIRE_JOINED;
	
	/**
	 * Limit of channels a player can read
	 */
	public static PlayerGroup<Integer> LIMIT_READ;
	
	
	// ------------------------------------------------------------------------------------------------------------
	// Channel list
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * All channels
	 */
	private static StrictList<SimpleChannel> CHANNELS;

	@Override
	protected void load() throws Exception {
		createFileAndLoad("channels.yml");
	}

	/*
	 * Loaded manually
	 */
	private static void init() {
		// The prefix is cleared because nested sections set their own prefix, which would
		// otherwise leave these keys resolving under the wrong path.
		pathPrefix(null);

		// The old key is migrated to Channel_Limits.Write before anything else is read.
		if (isSet("Max_Channels_Per_Player")) {
			getInteger("Max_Channels_Per_Player"); // read the old key before moving it
			move("Max_Channels_Per_Player", "Channel_Limits.Write");
		}
		
		ENABLED = getBoolean("Enabled");
		AUTO_JOIN = getBoolean("Auto_Join");
		SWITCH_TO_SPY = getBoolean("Switch_To_Spy");
		AUTO_WRITE = getBoolean("Auto_Write_On_Leave");
		COMMAND_ALIASES = getCommandList("Command_Aliases");
		NOTIFY_ON_JOIN = getBoolean("Notify_On_Join");
		SEND_REQUIRE_JOINED = getBoolean("Send_Command_Require_Join");
		
		
		LIMIT_READ = new PlayerGroup<>(PlayerGroup.Type.MAX_READ_CHANNELS, getInteger("Channel_Limits.Read"));
		
		// ------------------------------------------------------------------------------------------------------------
		// Channel list
		// ------------------------------------------------------------------------------------------------------------

		CHANNELS = new StrictList<>();

		// Only the section keys are used here. Each name becomes a channel, and the list is
		// rebuilt from scratch on every load.
		for (final Map.Entry<String, LinkedHashMap<String, Object>> e : getValuesAndKeys("Channels").entrySet()) {
			final String name = e.getKey();

			CHANNELS.add(new SimpleChannel(name));
		}
	}

	/**
	 * Compatibility settings regarding third party plugins
	 */
	public static class Compatibility {

		/**
		 * Should we cancel the chat event?
		 */
		public static Boolean CANCEL_EVENT;

		/**
		 * Should we fire multiple chat events?
		 */
		public static Boolean MULTI_EVENT;
		public static String SINGLE_EVENT_FORMAT;

		/*
		 * Load manually
		 */
		private static void init() {
			// Prefixes replace each other rather than nest, which is why Discord uses the full
			// path "Compatibility.Discord".
			pathPrefix("Compatibility");

			CANCEL_EVENT = getBoolean("Cancel_Event");
			MULTI_EVENT = getBoolean("Multi_Event");

			SINGLE_EVENT_FORMAT = getString("Single_Event_Format");
		}

		/**
		 * Discord compatibility for incoming messages
		 */
		public static class Discord {

			/**
			 * Should we handle incoming messages sent from discord?
			 */
			public static Boolean ENABLED;

			/**
			 * Should we deny messages from unknown channels?
			 */
			public static Boolean CANCEL_UNKNOWN;

			/**
			 * Should we apply the natural format if the player is online?
			 */
			public static Boolean NATURAL_FORMAT;

			/**
			 * The format for incoming messages
			 */
			public static String FORMAT;

			/*
			 * Load manually
			 */
			private static void init() {
				pathPrefix("Compatibility.Discord");

				ENABLED = getBoolean("Control_Incoming_Messages");
				CANCEL_UNKNOWN = getBoolean("Deny_Unknown_Channel");

				NATURAL_FORMAT = getBoolean("Apply_Natural_Format_If_Online");
				FORMAT = getString("Format");
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// COLLECTED SETTINGS
	// ------------------------------------------------------------------------------------------------------------

	/**
	 * @return all channels registered
	 */
	public static StrictList<SimpleChannel> getChannels() {
		// Returns the stored list itself, not a copy.
		return CHANNELS;
	}

	/**
	 * @return all channel names registered
	 */
	public static StrictList<String> getChannelNames() {
		return Common.convertStrict(CHANNELS, Channel::getName);
	}

	/**
	 * Return a Channel from the given name or null if not found
	 *
	 * @param name
	 * @return
	 */
	public static SimpleChannel getChannel(final String name) {
		// Names match case-insensitively and the first match wins. Null is returned when nothing
		// matches, including for a null name.
		for (final SimpleChannel ch : CHANNELS)
			if (ch.getName().equalsIgnoreCase(name))
				return ch;

		return null;
	}
	
	/**
	 * Get all of the channels the player is currently in
	 *
	 * @param player
	 * @return
	 */
	public static StrictMap<Channel, ChannelMode> getChannels(final Player player) {
		// A null mode means channels in any mode are included.
		return getChannels(player, null);
	}

	/**
	 * Get all of the channels the given player is currently in and has the given mode
	 *
	 * @param player
	 * @param mode
	 * @return
	 */
	public static StrictMap<Channel, ChannelMode> getChannels(@NonNull final Player player, @Nullable final ChannelMode mode) {
		final StrictMap<Channel, ChannelMode> channels = new StrictMap<>();

		for (final Channel channel : CHANNELS) {
			final ChannelMode playerMode = channel.getMode(player);

			// A null mode means the player is not in that channel.
			if (playerMode == null || (mode != null && playerMode != mode))
				continue;

			channels.put(channel, playerMode);
		}

		return channels;
	}

	/**
	 * Return true if the given player is in the given channel
	 *
	 * @param player
	 * @param channelName
	 * @return
	 */
	public static boolean isInChannel(final Player player, final String channelName) {
		final Channel channel = getChannel(channelName);

		// An unknown channel name yields false.
		return channel != null && channel.isInChannel(player);
	}

	/**
	 * Return a readable list of the channels the player is in with their modes,
	 * or the localized "none" if there are none
	 *
	 * @param player
	 * @return
	 */
	public static String printChannels(final Player player) {
		final StrictMap<Channel, ChannelMode> joined = new StrictMap<>();

		for (final Channel ch : CHANNELS) {
			final ChannelMode mode = ch.getMode(player);

			if (mode != null)
				joined.put(ch, mode);
		}

		String formatted = "";

		int count = 0;

		for (final Map.Entry<Channel, ChannelMode> e : joined.entrySet()) {
			count++;

			// count is incremented before the test. With three channels this gives "a (x), b (y)
			// and c (z)", with two "a (x) and b (y)", and with one just "a (x)".
			formatted += e.getKey().getName()
					+ " (" + e.getValue().getLocalizedName() + ")"
					+ (count + 1 < joined.size() ? ", " : count + 1 == joined.size() ? " and " : "");
		}

		// An empty result means the player is in no channel.
		return formatted.isEmpty() ? Localization.Parts.NONE : formatted;
	}

	/**
	 * Return all channels the given permissible has permission for comma separated
	 *
	 * @param permissible
	 * @return
	 */
	public static String printAuthorizedChannels(final Permissible permissible) {
		return StringUtils.join(getAuthorizedChannels(permissible), ", ");
	}

	/**
	 * Return all channels the given permissible has permission for
	 *
	 * @param permissible
	 * @return
	 */
	public static List<String> getAuthorizedChannels(final Permissible permissible) {
		final List<String> list = new ArrayList<>();

		// A channel is listed once if any mode permission matches, such as
		// "chatcontrol.channel.<name>.join.<mode>". The break leaves only the mode loop.
		for (final Channel ch : CHANNELS)
			for (final ChannelMode mode : ChannelMode.values())
				if (PlayerUtil.hasPerm(permissible, "chatcontrol.channel.{channel}.join.{mode}".replace("{channel}", ch.getName()).replace("{mode}", mode.toString()))) {
					list.add(ch.getName());

					break;
				}

		return list;
	}
}
