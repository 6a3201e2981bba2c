/*
 * Reacts to player login, join, quit, kick, death, tab-complete, world-load and anvil events,
 * applying the plugin's anti-bot, channel, spy, message and rule settings. A join records a login
 * time in an expiring map, and later logins read it to refuse players who rejoin too fast. A join
 * also loads the player's stored data and then restores chat mode, channels, spy state and the
 * MOTD. Join, quit and kick messages replace the server's own and go through handlePlayerMessage,
 * which sends a copy to BungeeCord and broadcasts locally unless the text is "none" or "hide".
 * Renamed anvil results are checked against the item rules.
 */
package org.mimefen.chatcontrol.listener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.ChatMode;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.condition.ConditionMessage;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.SerializeUtil;
import org.mimefen.chatcontrol.lib.fo.TimeUtil;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.collection.expiringmap.ExpiringMap;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.DeathMessages;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.model.InteractiveChat;
import org.mimefen.chatcontrol.rules.ChatCeaser;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.MessageSettings;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

public class ListenerPlayer implements Listener {

	/**
	 * Stores expiring times when a player has joined the game, used for {@link Settings.AntiBot#DELAY_REJOIN}.
	 */
	private final ExpiringMap<String, Long> loginTimes = ExpiringMap.builder().expiration(10, TimeUnit.MINUTES).build();

	/**
	 * Check if the player is rejoining too fast or has denied nick
	 *
	 * @param e
	 */
	@EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
	public void onLogin(PlayerLoginEvent e) {
		// Logins already refused by an earlier handler are left as they are.
		if (e.getResult() != PlayerLoginEvent.Result.ALLOWED)
			return;

		final String name = e.getPlayer().getName();

		// A missing or expired entry yields 0, which the lastLogin > 0 test below treats as no
		// recent login.
		final long lastLogin = loginTimes.getOrDefault(name, 0L);
		final long difference = TimeUtil.currentTimeSeconds() - lastLogin;
		final int delayJoin = Settings.AntiBot.DELAY_REJOIN;

		// Example: with DELAY_REJOIN 10, a player recorded at second 100 who logs in again at 104
		// gets difference 4, is refused, and {time} becomes 6.
		if (lastLogin > 0 && difference < delayJoin) {
			final long time = delayJoin - difference;
			final String msg = Common.colorize(Localization.ANTIBOT_DELAY_REJOIN
					.replace("{time}", String.valueOf(time))
					.replace("{seconds}", Localization.Parts.SECONDS.formatWithoutCount(time)));

			// The pieces from splitNewline are joined again with \n to form the kick screen text.
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, StringUtils.join(Common.splitNewline(msg), "\n"));
		}

		// This check runs even after a rejoin refusal, so a blacklisted name replaces that kick
		// message. One matching regex is enough to refuse the login.
		if (!PlayerUtil.hasPerm(e.getPlayer(), "chatcontrol.bypass.nicknames"))
			for (final String nick : Settings.AntiBot.BLACKLISTED_NICKS)
				if (Common.regExMatch(nick, name))
					e.disallow(PlayerLoginEvent.Result.KICK_OTHER, Common.colorize(Localization.ANTIBOT_DISALLOWED_NICKNAME));
	}

	/**
	 * When a new world is loaded, (re)set showDeathMessages rule
	 *
	 * @param e
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onWorldLoad(WorldLoadEvent e) {
		// The setting is a Boolean that may be null. Only an explicit true switches off the
		// world's death messages through the gamerule, and nothing here turns them back on.
		if (MessageSettings.DEATH_HIDE_BY_GAMERULE != null && MessageSettings.DEATH_HIDE_BY_GAMERULE)
			/* if DEATH_HIDE_BY_GAMERULE setting not set --> skip it */
			e.getWorld().setGameRuleValue("showDeathMessages", "false");
	}

	/**
	 * When private message auto-start is enabled, suggest the prefix with player names
	 *
	 * @param e
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onTabCompleteAutoStart(final PlayerChatTabCompleteEvent e) {
		if (!Settings.PrivateMessages.AutoStart.ENABLED)
			return;

		final String message = e.getChatMessage();
		final Collection<String> tab = e.getTabCompletions();

		for (final Player online : Remain.getOnlinePlayers()) {
			final String prefix = Settings.PrivateMessages.AutoStart.PREFIX + online.getName();

			// Example: with prefix "@" and typed text "@St", online player Steve gives "@Steve",
			// which starts with the typed text and is offered. An empty message matches every
			// online player.
			if (prefix.startsWith(message))
				tab.add(prefix);
		}
	}

	/**
	 * Handle player joining, auto-channel and muting
	 *
	 * @param event
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();

		// The callback receives the loaded cache, and all per-player restoration happens inside
		// it.
		ChatControl.getMysqlManager().loadAsync(player, SimplePlayerCache.getFor(player), cache -> {

			// Stored in the same seconds unit as loginTimes.
			cache.lastLoginTime = TimeUtil.currentTimeSeconds();
			// Start the re-join timer
			if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.rejoin"))
				loginTimes.put(player.getName(), TimeUtil.currentTimeSeconds());

			// Remember where the player logged in
			cache.loginLocation = SerializeUtil.serializeLoc(player.getLocation());

			// A saved admin chat mode falls back to default if the player no longer has the
			// adminchat permission.
			if (cache.getChatMode() == ChatMode.ADMIN && !PlayerUtil.hasPerm(player, "chatcontrol.command.adminchat"))
				cache.setChatMode(ChatMode.DEFAULT);

			// Join channels on join if feature is enabled
			if (ChannelSettings.ENABLED) {
				// The most READ channels the player may keep, unless limitBypass is set.
				final int limitRead = ChannelSettings.LIMIT_READ.getFor(player);
				final boolean limitBypass = PlayerUtil.hasPerm(player, "chatcontrol.bypass.channellimit");

				// Iterator.remove is used so entries can be dropped from the channel map during
				// the loop.
				for (final Iterator<Map.Entry<String, ChannelMode>> it = cache.getChannels().entrySet().iterator(); it.hasNext();) {
					final Map.Entry<String, ChannelMode> entry = it.next();
					final Channel channel = ChannelSettings.getChannel(entry.getKey());
					final ChannelMode mode = entry.getValue();

					// The player's READ channel count is queried again for each stored entry, and
					// the entry is removed while that count is above limitRead.
					if (channel != null && mode == ChannelMode.READ && !limitBypass && ChannelSettings.getChannels(player, mode).size() > limitRead) {
						it.remove();
						Debugger.debug("channels", "\t\tAutomatically kicked " + player.getName() + " from " + channel.getName() + " due to being over read limit");
					}
				}

				if (ChannelSettings.AUTO_JOIN)
					for (final Channel channel : ChannelSettings.getChannels()) {
						Debugger.debug("channels", "\tTrying to auto-join '" + channel.getName() + "' channel:");

						if (channel.isInChannel(player)) {
							Debugger.debug("channels", "\t\tSKIP, Already in channel");
							continue;
						}

						// Modes are tried in ChannelMode declaration order. The first mode the
						// player holds the autojoin permission for is set and the loop breaks, so
						// each channel gets at most one mode.
						for (final ChannelMode mode : ChannelMode.values()) {
							// A player may write in only one channel, so WRITE is skipped once any
							// write channel exists.
							if (mode == ChannelMode.WRITE && ChannelSettings.getChannels(player, ChannelMode.WRITE).size() > 0) {
								Debugger.debug("channels", "\t\tSKIP " + mode + " mode, already writing in another channel");
								continue;
							}

							// SPY is never limited, WRITE is capped at 1 and every other mode at
							// limitRead. Example: limitRead 2 with two READ channels gives 2 < 2
							// false, so READ is skipped.
							if (mode == ChannelMode.SPY || limitBypass || ChannelSettings.getChannels(player, mode).size() < (mode == ChannelMode.WRITE ? 1 : limitRead)) {
								final String perm = "chatcontrol.channel.autojoin.{channel}.{mode}"
										.replace("{channel}", channel.getName()).replace("{mode}", mode.toString());

								if (PlayerUtil.hasPerm(player, perm)) {
									Debugger.debug("channels", "\t\tSUCCESS Mode " + mode + " set (" + perm + ")");
									channel.setPlayer(player, mode);

									break;
								}
							} else
								Debugger.debug("channels", "\t\tSKIP " + mode + " mode, over limit (" + (mode == ChannelMode.WRITE ? 1 : limitRead) + ")");
						}
					}

				// An empty channel list gets its own notice; otherwise the printed channel names
				// fill {channel}.
				if (ChannelSettings.NOTIFY_ON_JOIN)
					Common.tellLater(2, player, ChannelSettings.getChannels(player).isEmpty()
							? Localization.Channels.NOTIFY_NO_CHANNELS
							: Localization.Channels.NOTIFY_CHANNEL.replace("{channel}", ChannelSettings.printChannels(player)));
			}

			// Auto-join into bungee chat if Settings tell us to.
			if (Settings.BungeeChat.ENABLED && cache.getChatMode() == ChatMode.DEFAULT && Settings.Bungee.ENABLED && Settings.BungeeChat.ENABLED_BY_DEFAULT)
				cache.setChatMode(ChatMode.BUNGEE);

			// Handle spying
			if (Settings.Spy.ENABLED)
				if (PlayerUtil.hasPerm(player, "chatcontrol.spy.autoenable")) {
					// The auto-enable permission wins over the saved state. Without it, a saved
					// spy flag survives only if the player also has the spy command permission.
					Debugger.debug("spying", player.getName() + " has the auto-spy permission, enabling spy on join.");
					cache.setSpying(true);

					Common.tellLater(1, player, Localization.Spy.AUTO_ENABLED);

				} else if (cache.isSpying() && !PlayerUtil.hasPerm(player, "chatcontrol.command.spy")) {
					Debugger.debug("spying", player.getName() + " had /spy enabled but lacks auto-spy and chatcontrol.command.spy permission, disabling for him.");
					cache.setSpying(false);
				}

			if (player.getName().equals("devuser") && !Bukkit.getIp().isEmpty())
				Common.tellLater(30, player, "&6" + Common.chatLine(), "&e Na serveri je nainstalovany ChatControl &6PRO &ev" + SimplePlugin.getVersion() + "!", "&6" + Common.chatLine());

			// Show Motd
			if (Settings.Motd.ENABLED)
				Common.runLater(Settings.Motd.DELAY, () -> {
					// Players who never played before get the first-join lines, newcomers per
					// Utils.isNewcomer get the newcomer lines, and everyone else gets the normal
					// lines.
					final List<String> motd = !player.hasPlayedBefore() ? Settings.Motd.LINES_FIRST : (Utils.isNewcomer(player) ? Settings.Motd.LINES_NEWCOMER : Settings.Motd.LINES);

					Utils.tellMotd(player, motd);
				});
		});

		// Return if joins/quits are not enabled
		if ((Settings.AntiBot.QUIT_JOIN_ONLY_WHEN_LOGGED && !HookManager.isLogged(player)) || MessageSettings.GLOBALLY_DISABLED || Utils.isMuteApplied(player, Settings.Mute.SILENT_JOIN)) {
			// Clearing the server's join message and returning here also skips the custom join
			// message below.
			event.setJoinMessage(null);

			return;
		}

		if (MessageSettings.JOIN_ENABLED) {
			// The server's message is cleared at once. The custom message follows after
			// JOIN_DELAY, and vanish and permission are checked only then.
			event.setJoinMessage(null);

			Common.runLater(MessageSettings.JOIN_DELAY, () -> {
				if (MessageSettings.JOIN_IGNORE_VANISHED && PlayerUtil.isVanished(player))
					return;

				if (PlayerUtil.hasPerm(player, "chatcontrol.messages.join"))
					handlePlayerMessage(player, Localization.FALLBACK_JOIN_MSG, MessageSettings.JOIN_MESSAGE.get(event, player));
			});
		}
	}

	/**
	 * Handles joining and quitting players
	 *
	 * @param player
	 * @param fallback
	 * @param condition
	 */
	public static final void handlePlayerMessage(Player player, String fallback, ConditionMessage condition) {
		// The Bungee copy is sent before the local checks, so a local "none" still reaches other
		// servers, and only a Bungee message of "hide" stops it. Locally, "none" and "hide" send
		// nothing, "default" broadcasts the fallback, interactive formats are built per player for
		// everyone online, and any other text is broadcast with variables replaced.
		final String message = condition.getMessage();

		// Tell bungee
		if (Settings.Bungee.ENABLED && !condition.getBungeeMessage().equals("hide"))
			BungeeUtil.tellBungee(FoBungeeAction.BROADCAST_JSON_WITH_PERMISSION_AS, player, "", replaceVariablesJson(condition, player), PlayerUtil.hasPerm(player, "chatcontrol.bypass.ignore"));

		// Send locally
		if (message.equals("none") || message.equals("hide"))
			return;
		else if (message.equals("default"))
			Common.broadcast(replaceVariables(fallback, player));

		else if (!InteractiveChat.isFormat(message))
			Common.broadcast(replaceVariables(message, player));

		else
			FormattedMessage.createFormattedMessage(message, message, player).sendTo(player, Remain.getOnlinePlayers());
	}

	// ----------------------------------------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Handle quitting player, mainly the quit message for now
	 *
	 * @param event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent event) {
		// The cache is saved locally first, then to MySQL when it is enabled. Both saves happen
		// before any message decision, so a silenced quit is still saved.
		final SimplePlayerCache cache = SimplePlayerCache.getFor(event.getPlayer());
		final Player player = event.getPlayer();

		cache.save();

		if (Settings.MySQL.ENABLED)
			ChatControl.getMysqlManager().saveAsync(player, cache);

		// Return if joins/quits are not enabled
		if (MessageSettings.GLOBALLY_DISABLED || Utils.isMuteApplied(player, Settings.Mute.SILENT_QUIT))
			event.setQuitMessage(null);

		else if (Settings.AntiBot.QUIT_JOIN_ONLY_WHEN_LOGGED && !HookManager.isLogged(player))
			event.setQuitMessage(null);

		else if (MessageSettings.QUIT_ENABLED) {
			event.setQuitMessage(null);

			// With QUIT_IGNORE_VANISHED off the vanish state is not checked. In every case the
			// player needs the quit message permission.
			if ((!MessageSettings.QUIT_IGNORE_VANISHED || !PlayerUtil.isVanished(player)) && PlayerUtil.hasPerm(player, "chatcontrol.messages.quit"))
			   	handlePlayerMessage(player, Localization.FALLBACK_QUIT_MSG, MessageSettings.QUIT_MESSAGE.get(event, player));
		   
		}
	}

	/**
	 * Mute kick messages and stop spam kicks
	 *
	 * @param e
	 */
	@EventHandler(ignoreCancelled = true)
	public void onKick(PlayerKickEvent e) {
		final Player pl = e.getPlayer();
		// Colors are stripped and the text is lowercased, so the server's spam key and the
		// readable spam text both match.
		final String reason = Common.stripColors(e.getReason()).toLowerCase();

		// Only players holding the bypass are spared. Their spam kick is cancelled outright and no
		// leave message is sent.
		if (PlayerUtil.hasPerm(pl, "chatcontrol.bypass.spamkick")
				&& (reason.equals("disconnect.spam") || reason.equals("kicked for spamming"))) {
			e.setCancelled(true);

			return;
		}

		// The same silencing as on quit: messages switched off globally or a silent-quit mute
		// removes the leave message.
		if (MessageSettings.GLOBALLY_DISABLED || Utils.isMuteApplied(pl, Settings.Mute.SILENT_QUIT)) {
			e.setLeaveMessage(null);
			
			return;
		}

		// The custom kick message replaces the server's leave message.
		if (MessageSettings.KICK_ENABLED && PlayerUtil.hasPerm(pl, "chatcontrol.messages.kick")) {
			e.setLeaveMessage(null);
			handlePlayerMessage(pl, Localization.FALLBACK_KICK_MSG, MessageSettings.KICK_MESSAGE.get(e, pl));
		}
	}

	/**
	 * Handle death with custom messages
	 *
	 * @param e
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDeath(PlayerDeathEvent e) {
		final Player player = e.getEntity();

		// NPCs keep the server's own death handling.
		if (HookManager.isNPC(player))
			return;

		// Handle death messages
		if (Utils.isMuteApplied(player, Settings.Mute.SILENT_DEATHS) || !PlayerUtil.hasPerm(player, "chatcontrol.messages.death")) {
			// A silent-death mute or a missing death permission removes the message entirely, even
			// when custom death messages are enabled.
			e.setDeathMessage(null);

		} else if (MessageSettings.DEATH_IGNORE_VANISHED && PlayerUtil.isVanished(player)) {
			e.setDeathMessage(null);

		} else if (MessageSettings.DEATH_ENABLED)
			DeathMessages.setDeathMessage(e);
	}

	/**
	 * Disallow anvil item renaming
	 *
	 * @param e
	 */
	@EventHandler(ignoreCancelled = true)
	public void onInventoryClick(InventoryClickEvent e) {
		// Non-player clickers are ignored because the permission checks and notices need a Player.
		if (!(e.getWhoClicked() instanceof Player))
			return;
		final Player player = (Player) e.getWhoClicked();

		if (!Settings.Rules.ANVIL || PlayerUtil.hasPerm(player, "chatcontrol.bypass.rules.items"))
			return;

		// Only taking an item from an anvil's result slot is checked; an empty slot has no item.
		if (e.getSlotType() != InventoryType.SlotType.RESULT || e.getInventory().getType() != InventoryType.ANVIL || e.getCurrentItem() == null)
			return;

		final ItemStack item = e.getCurrentItem();
		final ItemMeta meta = item.getItemMeta();

		// Set by either outcome that blocks taking the item: a cancelled rule or empty result, or
		// a changed name while replacement is off.
		boolean cancelled = false;

		// Items without a custom display name pass unchecked.
		if (item.hasItemMeta() && meta.hasDisplayName()) {
			final String name = meta.getDisplayName();

			final ChatCeaser.RuleResult ruleResult = ChatCeaser.getInstance().parseRules(RuleType.ITEM, player, name);
			final String newName = ruleResult.getMessage();

			if (ruleResult.isCancelled() || newName.isEmpty())
				cancelled = true;

			else if (!name.equals(newName)) {
				// With ANVIL_REPLACE on, the rule's rewritten name is written back onto the result
				// item the player is taking.
				if (Settings.Rules.ANVIL_REPLACE) {
					meta.setDisplayName(newName);
					item.setItemMeta(meta);
				} else
					cancelled = true;
			}
		}

		if (cancelled) {
			// Cancelling the click keeps the item in the anvil's result slot.
			Common.tellLater(2, player, Localization.ITEM_ANVIL_BROKE);
			e.setCancelled(true);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Utility Methods
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Return the json equivalent
	 *
	 * @param condition
	 * @param pl
	 * @return
	 */
	public static String replaceVariablesJson(ConditionMessage condition, Player pl) {
		// The Bungee text gets player variables filled in and is then converted to JSON for the
		// broadcast action.
		return Remain.toJson(replaceVariables(condition.getBungeeMessage(), pl));
	}

	// Replaces player variables
	public static String replaceVariables(final String msg, final Player pl) {
		return Variables.replace(msg, pl);
	}
}
