/*
 * Starts and stops the chat plug-in. onEnable reads the five settings classes first, then the
 * rules and data.db, optionally connects MySQL, registers commands according to their feature
 * switches, then listeners and the AuthMe and BungeeCord hooks, and installs the console filters
 * last. onDisable flushes the player caches, puts back the captured System.out, drops the logger
 * filter and resets the static flags. The static fields are shared with the rest of the plug-in,
 * and mysqlManager is null until onEnable has run.
 */
package org.mimefen.chatcontrol;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.mimefen.chatcontrol.command.AdminChatCommand;
import org.mimefen.chatcontrol.command.ChannelCommand;
import org.mimefen.chatcontrol.command.IgnoreCommand;
import org.mimefen.chatcontrol.command.MeCommand;
import org.mimefen.chatcontrol.command.MotdCommand;
import org.mimefen.chatcontrol.command.MuteCommand;
import org.mimefen.chatcontrol.command.ReplyCommand;
import org.mimefen.chatcontrol.command.RuleCreatorCommand;
import org.mimefen.chatcontrol.command.SpyCommand;
import org.mimefen.chatcontrol.command.TellCommand;
import org.mimefen.chatcontrol.command.ToggleBroadcastCommand;
import org.mimefen.chatcontrol.command.TogglePmCommand;
import org.mimefen.chatcontrol.data.DataGeneral;
import org.mimefen.chatcontrol.filter.FilterLegacy;
import org.mimefen.chatcontrol.filter.FilterSystem;
import org.mimefen.chatcontrol.hook.AuthMeHook;
import org.mimefen.chatcontrol.hook.BungeeHookListener;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;
import org.mimefen.chatcontrol.lib.fo.settings.YamlStaticConfig;
import org.mimefen.chatcontrol.listener.ListenerChecker;
import org.mimefen.chatcontrol.listener.ListenerCommand;
import org.mimefen.chatcontrol.listener.ListenerCommandBlocker1_13;
import org.mimefen.chatcontrol.listener.ListenerFallbackChat;
import org.mimefen.chatcontrol.listener.ListenerFormatter;
import org.mimefen.chatcontrol.listener.ListenerPlayer;
import org.mimefen.chatcontrol.listener.ListenerSigns;
import org.mimefen.chatcontrol.model.MySQLManager;
import org.mimefen.chatcontrol.rules.ChatCeaser;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.FormatSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.MessageSettings;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * The main class: loads the settings, rules and data, then registers the commands, listeners and
 * console filters.
 */
public final class ChatControl extends SimplePlugin {

	/**
	 * False while a channel re-fires its own chat event, so the checker does not run twice
	 */
	public static volatile boolean isListeningChat = true;

	/**
	 * Whether the whole chat is muted (/mute)
	 */
	public static volatile boolean muted;

	/**
	 * Replaced on every enable. connect and cleanDb are called on it only when MySQL is enabled,
	 * so callers cannot assume a live connection.
	 */
	private static MySQLManager mysqlManager;

	/** System.out before the console filter replaced it */
	private static PrintStream systemOut;

	@Override
	public void onEnable() {
		// Settings first: FormatSettings reads Settings while loading
		YamlStaticConfig.loadAll(Settings.class, Localization.class, ChannelSettings.class, FormatSettings.class, MessageSettings.class);
		ChatCeaser.getInstance().load();
		// The result is discarded. The call only makes sure the shared data instance exists at
		// this point in the start order, before MySQL and clearInactiveData.
		DataGeneral.getInstance();

		mysqlManager = new MySQLManager();

		if (Settings.MySQL.ENABLED) {
			mysqlManager.connect(Settings.MySQL.HOST, Settings.MySQL.PORT, Settings.MySQL.DATABASE, Settings.MySQL.USER, Settings.MySQL.PASSWORD, Settings.MySQL.TABLE);
			mysqlManager.cleanDb();
		}

		// Runs whether or not MySQL is enabled.
		DataGeneral.getInstance().clearInactiveData();

		// Commands
		if (Settings.PrivateMessages.ENABLED) {
			new TellCommand().register();
			new ReplyCommand().register();
			new TogglePmCommand().register();
		}

		if (Settings.Ignore.ENABLED)
			new IgnoreCommand().register();

		if (Settings.Motd.ENABLED)
			new MotdCommand().register();

		if (Settings.Spy.ENABLED)
			new SpyCommand().register();

		if (Settings.AdminChat.ENABLED)
			new AdminChatCommand().register();

		// These five commands are registered on every start, without a feature switch.
		new MeCommand().register();
		new ToggleBroadcastCommand().register();
		new ChannelCommand().register();
		new MuteCommand().register();
		new RuleCreatorCommand().register();

		// Listeners
		new ListenerChecker().register();

		// Exactly one chat listener is registered: the formatter when formats are enabled,
		// otherwise the fallback listener.
		if (FormatSettings.ENABLED)
			new ListenerFormatter().register();
		else
			new ListenerFallbackChat().register();

		new ListenerSigns().register();

		final PluginManager plugins = Bukkit.getPluginManager();

		// These three are passed straight to the PluginManager with this plug-in as owner, unlike
		// the ones above that use register().
		plugins.registerEvents(new ListenerCommand(), this);
		plugins.registerEvents(new ListenerPlayer(), this);
		plugins.registerEvents(new ListenerCommandBlocker1_13(), this);

		// getPlugin returns null when no plug-in named AuthMe is loaded, so the hook is only
		// registered when it is.
		if (plugins.getPlugin("AuthMe") != null)
			plugins.registerEvents(new AuthMeHook(), this);

		if (Settings.Bungee.ENABLED) {
			final Messenger messenger = Bukkit.getMessenger();

			// Both directions use the same BungeeUtil.CHANNEL, and incoming messages on it are
			// handed to BungeeHookListener.
			messenger.registerOutgoingPluginChannel(this, BungeeUtil.CHANNEL);
			messenger.registerIncomingPluginChannel(this, BungeeUtil.CHANNEL, new BungeeHookListener());
		}

		// Console filters
		Bukkit.getLogger().setFilter(new FilterLegacy());
		// Captured before FilterSystem.init, so that onDisable can put back the stream that was
		// active before the filter.
		systemOut = System.out;
		FilterSystem.init();
	}

	@Override
	public void onDisable() {
		// Save the loaded players' data and forget the static state, so a new start reads the files
		SimplePlayerCache.saveAndClearAll();

		// systemOut stays null if onEnable never reached the capture, and System.out is then left
		// as it is.
		if (systemOut != null)
			System.setOut(systemOut);

		systemOut = null;
		Bukkit.getLogger().setFilter(null);
		// Static fields keep their values across a disable while the class stays loaded, so they
		// are set back to their initial values for the next enable.
		isListeningChat = true;
		muted = false;
	}

	/**
	 * @return the database manager, connected only when MySQL is enabled; never null
	 */
	public static MySQLManager getMysqlManager() {
		return mysqlManager;
	}

	/**
	 * @return the running plug-in
	 */
	public static ChatControl getInstance() {
		// Throws ClassCastException if the SimplePlugin instance is not a ChatControl.
		return (ChatControl) SimplePlugin.getInstance();
	}
}
