package org.mimefen.chatcontrol.settings;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;
import org.mimefen.chatcontrol.model.InteractiveChat;
import org.mimefen.chatcontrol.model.PlayerGroup;

public class FormatSettings extends YamlStaticConfig {

	/**
	 * Is the chat formatting enabled?
	 */
	public static Boolean ENABLED;

	@Override
	protected void load() throws Exception {
		createFileAndLoad("formatting.yml");
	}

	/**
	 * Settings to integrate with third party plugins
	 */
	public static class Integration {

		/*
		 * The Discord channel used for the integration
		 */
		public static String DISCORD_CHANNEL;

		/* Loaded manually */
		private static void init() {
			pathPrefix("Integration");

			DISCORD_CHANNEL = getString("Discord_Channel");
		}
	}

	public static class World_Settings {
		public static List<String> WORLD_LIST;
		public static Boolean USE_AS_WHITELIST;

		private static void init() {
			FormatSettings.pathPrefix("World_Settings");

			USE_AS_WHITELIST = getBoolean("Use_As_Whitelist");
			WORLD_LIST = getStringList("Worlds");
		}
	}

	public static class Towny_Chat {
		public static Boolean REPLACE_CHANNEL_MODE;
		public static List<String> REPLACE_CHANNELS;


		private static void init() {
			FormatSettings.pathPrefix("Towny_Chat");

			REPLACE_CHANNEL_MODE = getBoolean("Channel_Mode_Replace");
			REPLACE_CHANNELS = getStringList("Channels");
		}
	}

	public static class Formatting {
		/**
		 * The default chat format
		 */
		public static PlayerGroup<String> DEFAULT;

		public static PlayerGroup<String> GLOBAL;

		/**
		 * The default custom format used in Me command
		 */
		public static String ME;

		public static String SPY;

		public static String PARTY_SPY;

		/**
		 * The admin chat format
		 */
		public static String ADMIN;

		public static String BUNGEE;


		private static void init() {
			FormatSettings.pathPrefix(null);

			// Read under a null prefix so the path resolves from the file root.
			if (!isSetAbsolute("Formatting.Me"))
				getObject("Formats.Me");

			FormatSettings.pathPrefix("Formatting");

			DEFAULT = new PlayerGroup<>(PlayerGroup.Type.CHAT_FORMAT, getFormat("Default", "Chat"));
			GLOBAL = new PlayerGroup<>(PlayerGroup.Type.GLOBAL_CHAT_FORMAT, getFormat("Global", "Global_Chat"));

			ME = getFormat("Me", "Me");
			SPY = getFormat("Spy", "Spy_Chat");
			PARTY_SPY = getFormat("Party_Spy", "Spy_Party_Chat");
			ADMIN = getFormat("Admin", "Admin_Chat");
			BUNGEE = getFormat("Bungee", "Bungee_Chat");
		}

		/*
		 * Read the format name at the path and add its default
		 * format section if it is missing
		 */
		private static String getFormat(final String path, final String def) {
			final String defPath = "Formats." + def;
			final String key = getString(path);

			// The default section is copied only when the configured name still equals the
			// default, that section is missing from the file, and the bundled defaults contain it.
			// For example, Default set to "Chat" with no Formats.Chat adds Formats.Chat. A custom
			// name adds nothing.
			if (key.equals(def) && !isSetAbsolute(defPath) && getDefaults().isSet(defPath))
				addDefaultIfNotExist(defPath);

			return key;
		}
	}

	public static class Range {
		/**
		 * Should the range system be enabled?
		 */
		public static Boolean ENABLED;

		/**
		 * Default distance players can chat from another player
		 */
		public static Double DISTANCE;

		/**
		 * The character to initiate a global chat message
		 * overriding the range, set to "none" to disable
		 */
		public static String GLOBAL_SHORTCUT;

		/**
		 * Linked worlds - if a player posts in one world the message
		 * appears in other linked worlds
		 */
		public static LinkedHashMap<String, List<String>> LINKED_WORLDS;

		/*
		 * Load manually
		 */
		private static void init() {
			FormatSettings.pathPrefix("Range");

			ENABLED = getBoolean("Enabled");
			DISTANCE = getDouble("Distance");

			// The "!" default is written before the read, and only when range chat is on and the
			// key is absent.
			if (ENABLED && !isSet("Global_Shortcut"))
				set("Global_Shortcut", "!");

			GLOBAL_SHORTCUT = getString("Global_Shortcut");

			// The value type passed is the fixed-size list class returned by Arrays.asList.
			LINKED_WORLDS = getMap("Linked_Worlds", String.class, Arrays.asList("").getClass());

			// "none" or an empty value turns the shortcut off and skips the clash checks. These
			// checks read Settings, so that file must be loaded first.
			if (!GLOBAL_SHORTCUT.equals("none") && !GLOBAL_SHORTCUT.isEmpty()) {
				if (Settings.AdminChat.ENABLED && GLOBAL_SHORTCUT.equals(Settings.AdminChat.SHORTCUT))
					throw new FoException("Global_Shortcut in " + FormatSettings.getFileName() + " cannot equal Admin_Chat.Shortcut in settings.yml!");

				if (Settings.BungeeChat.ENABLED && GLOBAL_SHORTCUT.equals(Settings.BungeeChat.SHORTCUT))
					throw new FoException("Global_Shortcut in " + FormatSettings.getFileName() + " cannot equal Bungee_Chat.Shortcut in settings.yml!");
			}

			// If both shortcuts are "none" the check is skipped. Otherwise equal shortcuts fail
			// loading.
			if (Settings.AdminChat.ENABLED && Settings.BungeeChat.ENABLED)
				if (!Settings.AdminChat.SHORTCUT.equals("none") || !Settings.BungeeChat.SHORTCUT.equals("none"))
					if (Settings.AdminChat.SHORTCUT.equals(Settings.BungeeChat.SHORTCUT))
						throw new FoException("Admin_Chat.Shortcut cannot equal Bungee_Chat.Shortcut in settings.yml!");
		}
	}

	/*
	 * Loaded manually
	 */
	private static void init() {
		pathPrefix(null);

		ENABLED = getBoolean("Enabled");

		if (!isSetAbsolute(""))
			getValuesAndKeys("");

		// Interactive formats are built from the whole configuration after the rest of the file is
		// read.
		InteractiveChat.loadFormats(getConfig());
	}
}
