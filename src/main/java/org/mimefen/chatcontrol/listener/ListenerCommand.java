/*
 * Vets each player command before the server runs it. onPlayerCommand times the work and turns an
 * EventCancelledException into a cancelled event. handleCommandEvent runs its checks in a fixed
 * order: chat-handled commands, newcomer lists, anti-bot delay and movement, mute, count limit,
 * delay, similarity, caps and rules. A failing check calls returnCancel, which throws and skips
 * every later step. Passing commands may be rewritten by the caps and rules steps, then are
 * logged, counted, sound-notified and relayed to spies, with the per-player SimplePlayerCache
 * carrying login time and location, last command time and text, and the command count between
 * commands.
 */
package org.mimefen.chatcontrol.listener;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.CheckResult;
import org.mimefen.chatcontrol.api.EventCancelledException;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.ChatUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.FileUtil;
import org.mimefen.chatcontrol.lib.fo.MathUtil;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.SerializeUtil;
import org.mimefen.chatcontrol.lib.fo.TimeUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.lib.fo.debug.LagCatcher;
import org.mimefen.chatcontrol.lib.fo.model.Replacer;
import org.mimefen.chatcontrol.lib.fo.model.SimpleTime;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.WarnPoints;
import org.mimefen.chatcontrol.rules.ChatCeaser;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Listens for command sending, performing the slow-down, whitelisting and blacklisting,
 * mute, anti spam, anti caps, spy and other functions.
 *
 */
public class ListenerCommand implements Listener {

	/**
	 * With ignoreCancelled set, commands already cancelled by earlier listeners skip every check
	 * here.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
		LagCatcher.start("Command event");

		// The finally block closes the timer on both a normal return and a cancellation.
		try {
			this.handleCommandEvent(e);

		} catch (final EventCancelledException ex) {
			// Each cancelling check in handleCommandEvent reaches this point through returnCancel,
			// so this is where the event actually gets cancelled.
			e.setCancelled(true);
			return;

		} finally {
			LagCatcher.end("Command event", Debugger.isDebugged("commands"));
		}
	}

	/*
	 * Handle the command
	 */
	private final void handleCommandEvent(PlayerCommandPreprocessEvent e) throws EventCancelledException {
		// The message is the whole command line with its leading slash, so label is the first
		// space-separated token, e.g. "/tell" for "/tell Bob hi".
		String command = e.getMessage();
		Player player = e.getPlayer();
		String[] args = command.split(" ");
		String label = args[0];

		// --------------------------------------------------------------
		// Commands handled as chat messages
		// --------------------------------------------------------------
		if (args.length > 1 && Valid.isInList(label, Settings.AntiSpam.Commands.HANDLE_AS_CHAT)) {
			// Removing "label " leaves only the arguments, which are checked like a chat message;
			// this branch returns early, so no later command check, counter or log applies to
			// these commands.
			CheckResult result = new CheckResult(command.replace(label + " ", ""), player);

			// Run the chat checks on the arguments
			result = ListenerChecker.checkMessage(result);

			// The checker worked on the arguments only, so the label is put back before the event
			// message is replaced.
			if (result.hasMessageChanged()) {
				result.updateMessage(label + " " + result.getMessage());
				e.setMessage(result.getMessage());
			}

			// Spying messages that are handled as chat
			if (Settings.Spy.ENABLED && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.spy"))
				this.spy(command, player, null);

			// Return only AFTER we loop through ListenerChecker
			return;
		}

		// --------------------------------------------------------------
		// Newcomers: cancel listed commands during the first-join period
		// --------------------------------------------------------------
		if (Settings.Newcomer.Commands.ENABLED && Utils.isNewcomer(player)) {
			// The BLACKLIST setting is the flag and WHITELIST the list: with the flag set, listed
			// labels are blocked, otherwise only listed labels are allowed.
			if (this.isBlocked(label, Settings.Newcomer.Commands.BLACKLIST, Settings.Newcomer.Commands.WHITELIST)) {
				Common.tell(player, "&cYou can run commands after " + Settings.Newcomer.THRESHOLD + " of first joining.");

				this.returnCancel();
			}
		}

		// Load the player cache only after the checks above
		final SimplePlayerCache cache = SimplePlayerCache.getFor(player);


		// --------------------------------------------------------------
		// Anti-Bot: Cancel commands for X seconds after last login
		// --------------------------------------------------------------
		final long difference = TimeUtil.currentTimeSeconds() - cache.lastLoginTime;
		final int delayCommands = Settings.AntiBot.DELAY_COMMANDS.getFor(player);

		// A lastLoginTime of 0 turns this check off. Example: a delay of 10 and a login 4 seconds
		// ago give a difference of 4, so the player is told to wait 6 seconds.
		if (cache.lastLoginTime > 0 && difference < delayCommands) {
			final long time = delayCommands - difference;

			Common.tell(player,
					Localization.ANTIBOT_DELAY_COMMANDS
							.replace("{time}", String.valueOf(time))
							.replace("{seconds}", Localization.Parts.SECONDS.formatWithoutCount(time)));

			this.returnCancel();
		}

		// --------------------------------------------------------------
		// Anti-Bot: Cancel commands until moved
		// --------------------------------------------------------------
		if (cache.loginLocation != null && SerializeUtil.serializeLoc(player.getLocation()).equals(cache.loginLocation) && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.move") && Valid.isInList(label, Settings.AntiBot.BLACKLISTED_CMDS_UNTIL_MOVED)) {
			// Reached only when the player stands exactly on the serialized login location, lacks
			// the move bypass and the label is listed.
			Common.tell(player, Localization.CANNOT_COMMAND_UNTIL_MOVED);
			this.returnCancel();
		}

		// --------------------------------------------------------------
		// Mute: Check if the command is allowed
		// --------------------------------------------------------------
		if (Utils.isMuteApplied(player, Valid.isInListContains(label, Settings.Mute.DISABLED_CMDS_WHEN_MUTED))) {
			// Whether the label is in the muted-command list, matched by containment, is passed
			// in, and isMuteApplied decides from that and the player's mute state.
			Common.tell(player, Localization.CANNOT_COMMAND_WHILE_MUTED);
			this.returnCancel();
		}

		// --------------------------------------------------------------
		// AntiSpam: Bypass permission
		// --------------------------------------------------------------
		if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.limit.commands")) {

			// --------------------------------------------------------------
			// AntiSpam: Count limiter
			// --------------------------------------------------------------
			final int limit = Settings.AntiSpam.Commands.LIMIT_MAX;
			final SimpleTime period = Settings.AntiSpam.Commands.LIMIT_PERIOD;
			// Exclusion follows WHITELIST_IS_BLACKLIST, see isCommandExcluded.
			final boolean whitelisted = this.isCommandExcluded(command, Settings.AntiSpam.Commands.LIMIT_WHITELIST);

			// A limit of 0 turns the counter off.
			if (!whitelisted && limit != 0) {
				// The count only grows at the end of handleCommandEvent, so commands cancelled by
				// any check never add to it.
				final int lastCommands = cache.getLastCommands();

				if (lastCommands >= limit) {
					// The period is held in ticks; dividing by 20 gives seconds, e.g. 600 ticks
					// are shown as 30 seconds.
					Replacer.of(Localization.ANTISPAM_LIMIT_COMMANDS)
							.find("limit", "period")
							.replace(limit, Localization.Parts.SECONDS.formatWithCount(period.getTimeTicks() / 20))
							.tell(player);

					this.returnCancel();
				}
			}
		}

		// --------------------------------------------------------------
		// AntiSpam: Cancel if delayed
		// --------------------------------------------------------------
		final long now = TimeUtil.currentTimeSeconds();
		final int commandDelay = Settings.AntiSpam.Commands.DELAY.getFor(player);

		// Whole seconds since the last command that set lastCommandTime.
		final int delay = (int) (now - cache.lastCommandTime);
		if (delay < commandDelay) {
			// Special perm
			if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.time.commands")) {
				// Verify list
				if (!this.isCommandExcluded(command, Settings.AntiSpam.Commands.WHITELIST_DELAY)) {
					// Example: a delay of 3 and a last command 1 second ago give a wait of 2
					// seconds.
					final long time = commandDelay - (now - cache.lastCommandTime);

					WarnPoints.WarnResult warnResult = null;

					// The points amount is an expression evaluated after the elapsed seconds
					// replace {delay}.
					if (Settings.Points.ENABLED)
						warnResult = WarnPoints.getInstance().givePoints(player,
								Settings.AntiSpam.Commands.WARN_DELAY_WARN_SET,
								MathUtil.calculate(Settings.AntiSpam.Commands.WARN_DELAY_AMOUNT.replace("{delay}", String.valueOf(delay))));

					// With points off, warnResult is still null when passed here.
					if (WarnPoints.canSendAnotherMessage(warnResult))
						Common.tell(player, Localization.COMMAND_WAIT_MESSAGE
								.replace("{time}", String.valueOf(time))
								.replace("{seconds}", Localization.Parts.SECONDS.formatWithoutCount(time)));

					this.returnCancel();
				}
			}

		} else {
			// lastCommandTime moves only once the delay has passed; a command let through early by
			// the bypass permission or the exclusion list leaves it unchanged.
			cache.lastCommandTime = now;
		}

		// --------------------------------------------------------------
		// AntiSpam: Prevent similar commands
		// --------------------------------------------------------------
		if (Settings.AntiSpam.Commands.SIMILARITY > 0 && Settings.AntiSpam.Commands.SIMILARITY < 100) {
			// Runs only for thresholds from 1 to 99. With more than two words, every occurrence of
			// the label and the first argument is removed, so commands differing only in their
			// target compare as similar.
			String strippedCmd = command;

			// Strip the label and the first argument before comparing
			if (args.length > 2)
				strippedCmd = strippedCmd.replace(label, "").replace(args[1], "");

			strippedCmd = Utils.removeSimilarity(strippedCmd);

			final double similarity = ChatUtil.getSimilarityPercentage(strippedCmd, cache.lastCommand);

			// Similarity is a fraction truncated to a whole percent that must exceed the setting:
			// 0.857 becomes 85, which passes a threshold of 80 but not 85.
			if ((int) (similarity * 100) > Settings.AntiSpam.Commands.SIMILARITY) {
				if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.dupe.commands")) {
					if (!this.isCommandExcluded(command, Settings.AntiSpam.Commands.WHITELIST_SIMILARITY)) {
						WarnPoints.WarnResult warnResult = null;

						if (Settings.Points.ENABLED)
							warnResult = WarnPoints.getInstance().givePoints(player,
									Settings.AntiSpam.Commands.WARN_SIMILARITY_WARN_SET,
									MathUtil.calculate(Settings.AntiSpam.Commands.WARN_SIMILARITY_AMOUNT.replace("{similarityPercentage}", String.valueOf(similarity))));

						if (WarnPoints.canSendAnotherMessage(warnResult))
							Common.tell(player, Localization.ANTISPAM_SIMILAR_COMMAND);

						this.returnCancel();

						cache.lastCommand = strippedCmd;
					}
				}

			} else {
				// Dissimilar commands update lastCommand here; similar ones let through by bypass
				// or exclusion leave it unchanged.
				cache.lastCommand = strippedCmd;
			}
		}

		// --------------------------------------------------------------
		// AntiCaps: Change message if its caps percentage is above the max
		// --------------------------------------------------------------
		if (args.length > 1)
			if (Settings.AntiCaps.ENABLED_IN_COMMANDS && Valid.isInListStartsWith(command, Settings.AntiCaps.COMMANDS_TO_APPLY))
				if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.caps")) {
					// Only the arguments are case-corrected; the label stays as typed.
					String noLabelMessage = command.replace(label + " ", "");

					if (noLabelMessage.length() >= Settings.AntiCaps.MIN_MESSAGE_LENGTH) {
						final String msgBefore = noLabelMessage;

						// Colors are stripped so color codes do not count toward the caps ratio or
						// the run of capitals.
						final double percentage = ChatUtil.getCapsPercentage(Common.stripColors(noLabelMessage));
						final int percentageInt = (int) (percentage * 100);

						// Either a high overall ratio or a long enough run of capitals triggers
						// the rewrite.
						if (percentageInt >= Settings.AntiCaps.MIN_CAPS_PERCENTAGE
								|| ChatUtil.getCapsInRow(Common.stripColors(noLabelMessage), Settings.AntiCaps.WHITELIST) >= Settings.AntiCaps.MIN_CAPS_IN_A_ROW) {

							final String[] parts = noLabelMessage.split(" ");
							// capsAllowed carries across words: false keeps the word's first
							// letter as typed, true lowercases the whole word.
							boolean capsAllowed = false;
							boolean whitelisted = false;

							// Empty parts must be skipped, since charAt(0) below would fail on
							// them.
							for (int i = 0; i < parts.length; i++) {
								// Skip empty parts caused by repeated spaces
								if (parts[i].isEmpty())
									continue;

								// Whitelisted words and online player names stay as typed and set
								// capsAllowed, so the following word is fully lowercased.
								for (String whitelist : Settings.AntiCaps.WHITELIST)
									if (whitelist.equalsIgnoreCase(parts[i])) {
										whitelisted = true;
										capsAllowed = true;
									}

								if (Settings.AntiCaps.IGNORE_USERNAMES)
									for (final Player online : Remain.getOnlinePlayers())
										if (online.getName().equalsIgnoreCase(parts[i])) {
											whitelisted = true;
											capsAllowed = true;
										}

								if (!whitelisted) {
									if (!capsAllowed) {
										final char firstChar = parts[i].charAt(0);
										parts[i] = firstChar + parts[i].toLowerCase().substring(1);

									} else
										parts[i] = parts[i].toLowerCase();

									// Example: "HELLO WORLD. HOW ARE YOU" becomes "Hello world.
									// How are you", because a word ending in ".", "!" or "?" lets
									// the next word keep its first letter.
									capsAllowed = !parts[i].endsWith(".") && !parts[i].endsWith("!") && !parts[i].endsWith("?");
								}

								// Reset per word so one whitelisted word does not shield the next.
								whitelisted = false;
							}

							// The parts are joined including the empty ones, which keeps the
							// original spacing.
							noLabelMessage = StringUtils.join(parts, " ");

							// Points and the warning only apply when the text actually changed.
							if (!msgBefore.equals(noLabelMessage)) {
								command = label + " " + noLabelMessage;

								WarnPoints.WarnResult warnResult = null;

								// {capsPercentage} is the fraction from 0 to 1, not the truncated
								// whole percent.
								if (Settings.Points.ENABLED)
									warnResult = WarnPoints.getInstance().givePoints(player,
											Settings.AntiCaps.WARN_WARNING_SET,
											MathUtil.calculate(Settings.AntiCaps.WARN_AMOUNT.replace("{capsPercentage}", String.valueOf(percentage))));

								// The warning is sent one tick later and only when the ratio
								// reaches WARN_IF_CAPS_ABOVE_PERCENT.
								if (WarnPoints.canSendAnotherMessage(warnResult))
									if (percentageInt >= Settings.AntiCaps.WARN_IF_CAPS_ABOVE_PERCENT)
										Common.tellLater(1, player, Localization.ANTISPAM_CAPS_MESSAGE);
							}
						}
					}
				}

		// --------------------------------------------------------------
		// Rules
		// --------------------------------------------------------------
		try {
			// The timer ends in finally even when a rule cancels the command.
			LagCatcher.start("Command Rules Check");

			if (Settings.Rules.COMMANDS && !PlayerUtil.hasPerm(e.getPlayer(), "chatcontrol.bypass.rules.commands")) {
				final ChatCeaser.RuleResult result = ChatCeaser.getInstance().parseRules(RuleType.COMMAND, player, command);

				if (result.isCancelled())
					this.returnCancel();

				// Rules may rewrite the command; the result replaces it for the event, the log and
				// the spy message.
				command = result.getMessage();
			}

		} finally {
			LagCatcher.end("Command Rules Check", Debugger.isDebugged("commands"));
		}

		// --------------------------------------------------------------
		// Apply the modified command
		// --------------------------------------------------------------
		if (!command.equals(e.getMessage()))
			e.setMessage(command);

		// --------------------------------------------------------------
		// Writing
		// --------------------------------------------------------------
		if (Settings.Writer.ENABLED && !Settings.Writer.WHITELIST_PLAYERS.contains(player.getName()))
			if (Valid.isInListStartsWith(command, Settings.Writer.INCLUDE_COMMANDS))
				FileUtil.writeFormatted("logs/chat.log", "[CMD] " + player.getName(), command);

		// --------------------------------------------------------------
		// Finally handle AntiSpam counter, sound notify and spying and other
		// --------------------------------------------------------------
		cache.increaseLastCommands();

		// Sound notify gets args split from the original message, not from the rewritten command.
		if (Settings.SoundNotify.ENABLED)
			Utils.soundNotifyCmd(player, command, args);

		if (Settings.Spy.ENABLED && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.spy"))
			this.spy(command, player, cache);
	}

	/**
	 * Spy on the player's commands
	 *
	 * @param command
	 * @param sender
	 * @param data
	 */
	private void spy(String command, Player sender, SimplePlayerCache data) {
		// The data argument only supplies the reply receiver; this cache is fetched for the sender
		// either way.
		final SimplePlayerCache cache = SimplePlayerCache.getFor(sender);
		final String[] split = command.split(" ");
		final String label = split[0];

		// As a blacklist, the list names labels that are not spied on; otherwise only listed
		// labels are spied on.
		if (Settings.Spy.LIST_IS_BLACKLIST != Valid.isInList(label, Settings.Spy.COMMANDS)) {
			String spyMessage = Variables.replace(Settings.Spy.FORMAT, sender).replace("{message}", command);
			String playerToIgnore = null;

			if (Settings.PrivateMessages.ENABLED) {
				if (Valid.isInList(label, Settings.PrivateMessages.ALIASES_REPLY)) {
					// Replies use the private-message format with the sender's reply partner as
					// receiver, and that partner is left out of the spy copies below.
					spyMessage = Variables.replace(Settings.Spy.FORMAT_PM, sender)
							.replace("{message}", command)
							.replace("{receiver}", (data == null ? SimplePlayerCache.getFor(sender) : data).getReplyPlayer());

					playerToIgnore = cache.getReplyPlayer();

				} else if (Valid.isInList(label, Settings.PrivateMessages.ALIASES_TELL)) {
					// For tell aliases the first argument names the receiver, who is left out of
					// the spy copies.
					playerToIgnore = split.length > 1 ? split[1] : null;
				}
			}

			// Each online player with the spy permission and spying on gets the message, except
			// the sender and the receiver; a null playerToIgnore matches nobody.
			for (final Player online : Remain.getOnlinePlayers())
				if (PlayerUtil.hasPerm(online, "chatcontrol.command.spy")) {
					if (SimplePlayerCache.getFor(online).isSpying())
						if (!sender.getName().equals(online.getName()))
							if (!online.getName().equalsIgnoreCase(playerToIgnore))
								Common.tell(online, spyMessage);
				}

			// The colorized message is also sent as JSON over BungeeCord when both settings are
			// on.
			if (Settings.Bungee.ENABLED && Settings.Spy.BUNGEE)
				BungeeUtil.tellBungee(FoBungeeAction.SPY, new String[] { Remain.toJson(Common.colorize(spyMessage)) });
		}
	}

	/*
	 * Convenience method
	 */
	private final void returnCancel() throws EventCancelledException {
		// Throwing leaves handleCommandEvent at once; onPlayerCommand catches the exception and
		// cancels the event.
		throw new EventCancelledException();
	}

	// Returns whether the command is blocked: in the list when blacklist is true, else not in it
	private boolean isBlocked(String command, boolean blacklist, final Iterable<String> list) {
		// Example: blacklist mode with the label listed, or whitelist mode with it unlisted,
		// returns true.
		final boolean has = Valid.isInList(command, list);
		return blacklist ? has : !has;
	}

	/**
	 * Shortcut for checking if the given command is excluded
	 *
	 * Checks for the WHITELIST_IS_BLACKLIST option
	 *
	 * @param command
	 * @param exclusionList
	 * @return
	 */
	private boolean isCommandExcluded(String command, Iterable<String> exclusionList) {
		final boolean contains = Utils.isInAntiSpamWhitelist(command, exclusionList);

		// WHITELIST_IS_BLACKLIST flips the result, so listed commands are then checked and all
		// others are excluded.
		return Settings.AntiSpam.Commands.WHITELIST_IS_BLACKLIST ? !contains : contains;
	}
}
