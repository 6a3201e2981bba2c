/*
 * Runs each chat message through a fixed chain of checks: write permission, newcomer and anti-bot
 * delays, mute, anti-spam (rate limit, parrot, delay, similarity), rules, caps, grammar, logging
 * and auto private messages. Any check that rejects the message calls returnCancel, whose
 * EventCancelledException unwinds to execute, and execute cancels the event. The checks read and
 * update per-player state in SimplePlayerCache, such as login time and location, last message
 * time, recent messages, parrot text, chat mode and conversation partner. After the checks pass,
 * execute filters recipients, applies the new message, and routes it to admin or bungee chat by
 * mode or by shortcut. checkMessage runs the same chain with no event, so the step that removes
 * recipients is skipped.
 */
package org.mimefen.chatcontrol.listener;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.ChatMode;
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
import org.mimefen.chatcontrol.lib.fo.event.SimpleListener;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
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
 * Represents a listener running chat messages through the checks
 */
public class ListenerChecker extends SimpleListener<AsyncPlayerChatEvent> {
	
	// ------------------------------------------------------------------
	// Chat related events
	// ------------------------------------------------------------------
	
	public ListenerChecker() {
		// Binds the listener to the chat event at the priority configured for the checker.
		super(AsyncPlayerChatEvent.class, Settings.ListenerPriority.CHECKER);
	}
	
	/**
	 * The checks run before anything else, so a rejected message leaves recipients, message text
	 * and chat mode untouched.
	 */
	@Override
	public void execute(final AsyncPlayerChatEvent e) {
		
		// Check if we want to listen for chat
		if (!ChatControl.isListeningChat)
			return;
		
		final Player player = e.getPlayer();
		// Starts from the raw message; checkChatMessage returns it with rule edits, caps fixes,
		// grammar and decoration applied.
		CheckResult result = new CheckResult(e.getMessage(), player);
		
		try {
			result = checkChatMessage(result, e);
		} catch (final EventCancelledException ex) {
			// The exception carries no data; it only signals that one of the checks refused the
			// message.
			e.setCancelled(true);
			return;
		}
		
		// Remove players that do not have reading perm
		e.getRecipients().removeIf(recipient -> !PlayerUtil.hasPerm(recipient, "chatcontrol.chat.read"));
		
		// The event text is overwritten only when the checks actually changed it.
		if (result.hasMessageChanged())
			e.setMessage(result.getMessage());
		
		// Try toggle modes e.g. admin chat or bungee chat mode
		final SimplePlayerCache cache = SimplePlayerCache.getFor(e.getPlayer());
		final String message = result.getMessage();
		
		// A missing mode is normalized to DEFAULT so the mode comparisons below never see null.
		if (cache.getChatMode() == null)
			cache.setChatMode(ChatMode.DEFAULT);
		
		// Mode routing is entered only while admin chat is enabled, and this also holds for the
		// bungee mode.
		if (Settings.AdminChat.ENABLED && cache.getChatMode() != ChatMode.DEFAULT) {
			boolean handledSeparately = false;
			
			if (cache.getChatMode() == ChatMode.ADMIN) {
				if (Settings.AdminChat.ENABLED && PlayerUtil.hasPerm(player, "chatcontrol.command.adminchat")) {
					Utils.sendAdminChat(true, cache, player, message);
					handledSeparately = true;
				}
			} else if (cache.getChatMode() == ChatMode.BUNGEE) {
				// Bungee mode needs both bungee settings on, plus either the permission or the
				// enabled-by-default setting.
				if (Settings.BungeeChat.ENABLED && Settings.Bungee.ENABLED && (PlayerUtil.hasPerm(player, "chatcontrol.command.bungeechat") || Settings.BungeeChat.ENABLED_BY_DEFAULT)) {
					Utils.sendBungeeChat(cache, player, message);
					handledSeparately = true;
				}
				
			} else
				throw new FoException("Unhandled chat mode " + cache.getChatMode());
			
			// The message was already delivered through another channel, so the normal chat event
			// is cancelled.
			if (handledSeparately) {
				e.setCancelled(true);
				
				return;
			} else
				// Disable the chat mode because the player perhaps lost the perm in game
				cache.setChatMode(ChatMode.DEFAULT);
		}
		
		// Support for shortcuts - should be the LAST step
		if (message.length() > 1) {
			// A shortcut sends the text after the first character, e.g. with shortcut "!" the
			// message "!hello" sends "hello".
			final String finalMessage = message.substring(1);
			
			try {
				// Bungee is tried before admin, and a match throws, so a message that fits both
				// shortcuts goes only to bungee chat.
				if (Settings.BungeeChat.ENABLED && PlayerUtil.hasPerm(player, "chatcontrol.command.bungeechat"))
					handleShortcut(message, Settings.BungeeChat.SHORTCUT, () -> Utils.sendBungeeChat(cache, player, finalMessage));
				
				if (Settings.AdminChat.ENABLED && PlayerUtil.hasPerm(player, "chatcontrol.command.adminchat"))
					handleShortcut(message, Settings.AdminChat.SHORTCUT, () -> Utils.sendAdminChat(true, cache, player, finalMessage));
				
			} catch (final EventCancelledException ex) {
				// A matched shortcut has already sent the message, so the normal chat copy is
				// cancelled.
				e.setCancelled(true);
			}
		}
	}
	
	/**
	 * "none" or an empty shortcut turns the shortcut off; a matching prefix runs the sender and
	 * then throws so the caller cancels, and no match returns normally.
	 */
	private static final void handleShortcut(String message, final String shortcut, Runnable r) throws EventCancelledException {
		if (shortcut.equals("none") || shortcut.isEmpty())
			return;
		
		if (message.startsWith(shortcut)) {
			r.run();
			throw new EventCancelledException();
		}
	}
	
	/**
	 * Checks the given chat message
	 *
	 * @param result
	 * @return
	 * @throws EventCancelledException
	 */
	public static final CheckResult checkMessage(final CheckResult result) throws EventCancelledException {
		// With no event, the ignore-set step cannot remove recipients and is skipped.
		return checkChatMessage(result, null);
	}
	
	// ------------------------------------------------------------------
	// Static
	// ------------------------------------------------------------------
	
	/*
	 * Checks the chat message, including running it through the rules
	 */
	private static final CheckResult checkChatMessage(final CheckResult result, final AsyncPlayerChatEvent event) throws EventCancelledException {
		
		// The order of the checks matters: each rejection throws at once, so later checks and the
		// cache updates after them do not run for that message.
		final Player player = result.getPlayer();
		String message = result.getMessage();
		final SimplePlayerCache cache = SimplePlayerCache.getFor(player);
		// Seconds since the last login, e.g. a login at 1000 and a check at 1003 gives 3.
		final long difference = TimeUtil.currentTimeSeconds() - cache.lastLoginTime;
		// The chat delay can differ per player.
		final int delayChat = Settings.AntiBot.DELAY_CHAT.getFor(player);
		
		// ------------------------------------------------------------------
		// Non standard for basic chat
		// ------------------------------------------------------------------
		
		// Permission to write into chat
		if (!PlayerUtil.hasPerm(player, "chatcontrol.chat.write")) {
			Common.tell(player, Localization.Chat.NO_PERMISSION);
			// returnCancel always throws, so nothing after this line runs for a refused message.
			returnCancel();
		}
		
		// Newcomers may send only messages found in the whitelist.
		if (Settings.Newcomer.Chat.ENABLED && Utils.isNewcomer(player) && !Valid.isInList(message, Settings.Newcomer.Chat.WHITELIST)) {
			Common.tell(player, "&cYou can chat after " + Settings.Newcomer.THRESHOLD + " of first joining.");
			returnCancel();
		}
		
		// Bot delay
		if (cache.lastLoginTime > 0 && difference < delayChat) {
			final long time = delayChat - difference;
			
			Common.tell(player,
					Localization.ANTIBOT_DELAY_CHAT
							.replace("{time}", String.valueOf(time))
							.replace("{seconds}", Localization.Parts.SECONDS.formatWithoutCount(time)));
			
			returnCancel();
		}
		
		// Delay until move
		if (Settings.AntiBot.BLOCK_CHAT_UNTIL_MOVED && cache.loginLocation != null
				&& SerializeUtil.serializeLoc(player.getLocation()).equals(cache.loginLocation)
				&& !PlayerUtil.hasPerm(player, "chatcontrol.bypass.move")) {
			
			// Reached only while the player's serialized location still equals the one stored at
			// login.
			Common.tell(player, Localization.CANNOT_CHAT_UNTIL_MOVED);
			returnCancel();
		}
		
		// Mute
		if (ChatControl.muted && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.mute")) {
			Common.tell(player, Localization.CANNOT_CHAT_WHILE_MUTED);
			returnCancel();
		}
		
		// ------------------------------------------------------------------
		// Anti spam
		// ------------------------------------------------------------------
		
		// Antispam - limit
		if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.limit.chat")) {
			// A limit of 0 turns this check off.
			final int limit = Settings.AntiSpam.Messages.LIMIT_MAX;
			final SimpleTime period = Settings.AntiSpam.Messages.LIMIT_PERIOD;
			
			// The counter is raised at the end of the anti-spam section, so only messages that got
			// that far count toward the limit.
			if (limit != 0 && cache.getLastMessages() >= limit) {
				WarnPoints.WarnResult warnResult = null;
				
				if (Settings.Points.ENABLED) {
					// The placeholder is replaced by the current count before the expression is
					// evaluated into a point amount.
					final String expression = Settings.AntiSpam.Messages.LIMIT_WARN_AMOUNT.replace("{last_messages}", String.valueOf(cache.getLastMessages()));
					final double calculated = MathUtil.calculate(expression);
					
					warnResult = WarnPoints.getInstance().givePoints(player, Settings.AntiSpam.Messages.LIMIT_WARN_SET, calculated);
				}
				
				// warnResult stays null when points are disabled and is passed as null.
				if (WarnPoints.canSendAnotherMessage(warnResult))
					Replacer.of(Localization.ANTISPAM_LIMIT_MESSAGE)
							.find("limit", "period")
							.replace(limit, Localization.Parts.SECONDS.formatWithCount(period.getTimeTicks() / 20)).tell(player);
				
				returnCancel();
			}
		}
		
		// Anti spam - parrot
		if (Settings.AntiSpam.Messages.PARROT && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.limit.parrot")) {
			
			if (!Utils.isInAntiSpamWhitelist(message, Settings.AntiSpam.Messages.WHITELIST_PARROT)) {
				// The configured percent becomes a fraction, e.g. 80 gives 0.8, to compare with
				// the similarity value.
				final double threshold = Settings.AntiSpam.Messages.PARROT_SIMILARITY_THRESHOLD / 100.0;
				
				for (final Player other : Remain.getOnlinePlayers()) {
					
					// The sender is matched by name so their own last message never counts as
					// parroting.
					if (other.getName().equals(player.getName()))
						continue;
					
					// Another player's parrot text is their last accepted message as it was before
					// rules ran, stored at the end of the checks.
					final String parrot = SimplePlayerCache.getFor(other).getLastParrotMessage();
					
					if (parrot != null && !parrot.isEmpty())
						if (ChatUtil.getSimilarityPercentage(message.toLowerCase(), parrot.toLowerCase()) > threshold) {
							Common.tell(player, Localization.ANTISPAM_PARROT);
							returnCancel();
							break;
						}
				}
			}
		}
		
		final long now = TimeUtil.currentTimeSeconds();
		final int messageDelay = Settings.AntiSpam.Messages.DELAY.getFor(player);
		// Whole seconds since the last accepted message.
		final int delay = (int) (now - cache.lastMessageTime);
		
		// When the delay is met the timestamp advances; a fast message that is bypassed or
		// whitelisted goes through without moving it.
		if (delay < messageDelay) {
			
			if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.time.chat") && !Utils.isInAntiSpamWhitelist(message, Settings.AntiSpam.Messages.WHITELIST_DELAY)) {
				// E.g. a delay of 3, a last message at 100 and now at 101 leave 2 seconds to wait.
				final long remaining = messageDelay - (now - cache.lastMessageTime);
				// Defaults to FAIL when points are disabled.
				WarnPoints.WarnResult warnResult = WarnPoints.WarnResult.FAIL;
				
				if (Settings.Points.ENABLED) {
					final String expression = Settings.AntiSpam.Messages.WARN_DELAY_AMOUNT.replace("{delay}", String.valueOf(delay));
					final double calculated = MathUtil.calculate(expression);
					warnResult = WarnPoints.getInstance().givePoints(player, Settings.AntiSpam.Messages.WARN_DELAY_WARN_SET, calculated);
				}
				
				if (WarnPoints.canSendAnotherMessage(warnResult))
					Common.tell(player,
							Localization.CHAT_WAIT_MESSAGE
									.replace("{time}", String.valueOf(remaining))
									.replace("{seconds}", Localization.Parts.SECONDS.formatWithoutCount(remaining)));
				
				returnCancel();
				
				cache.lastMessageTime = now;
			}
		} else
			// Passed the check to delay message, updated last message time
			cache.lastMessageTime = now;
		
		// Anti spam - similarity
		if (Settings.AntiSpam.Messages.SIMILARITY > 0 && Settings.AntiSpam.Messages.SIMILARITY < 100) {
			// A similarity setting of 0 or 100 turns this check off.
			if (!PlayerUtil.hasPerm(player, "chatcontrol.bypass.dupe.chat") && !Utils.isInAntiSpamWhitelist(message, Settings.AntiSpam.Messages.WHITELIST_SIMILARITY)) {
				// Comparison and storage use the reduced form of the message, not the raw text.
				final String strippedMsg = Utils.removeSimilarity(message);
				double similarity = 0;
				boolean isSimilar = false;
				// A snapshot in the queue's iteration order, indexed by the loop below.
				final String[] lastMessages = cache.lastMessages.toArray(new String[cache.lastMessages.size()]);
				
				// A count of 0 is treated as 1, and the loop stops early when fewer messages are
				// stored, e.g. a count of 3 with 2 stored compares 2.
				for (int i = 0; i < (Settings.AntiSpam.Messages.SIMILARITY_PREVIOUS_MESSAGE_COUNT == 0 ? 1 : Settings.AntiSpam.Messages.SIMILARITY_PREVIOUS_MESSAGE_COUNT)
						&& i + 1 <= lastMessages.length; i++) {
					
					similarity = ChatUtil.getSimilarityPercentage(strippedMsg, lastMessages[i]);
					
					// The fraction is truncated to a whole percent, e.g. 0.857 becomes 85, which
					// is above a setting of 80.
					if ((int) (similarity * 100) > Settings.AntiSpam.Messages.SIMILARITY) {
						isSimilar = true;
						
						break;
					}
				}
				
				if (isSimilar) {
					WarnPoints.WarnResult warnResult = null;
					
					if (Settings.Points.ENABLED) {
						// The placeholder receives the fraction, such as 0.857, not a percent.
						final String expression = Settings.AntiSpam.Messages.WARN_SIMILARITY_AMOUNT.replace("{similarityPercentage}", String.valueOf(similarity));
						final double calculated = MathUtil.calculate(expression);
						warnResult = WarnPoints.getInstance().givePoints(player, Settings.AntiSpam.Messages.WARN_SIMILARITY_WARN_SET, calculated);
					}
					
					if (WarnPoints.canSendAnotherMessage(warnResult))
						Common.tell(player, Localization.ANTISPAM_SIMILAR_MESSAGE);
					
					returnCancel();
				}
				
				// Only messages that passed the similarity check are stored, because a similar
				// message throws before reaching this line.
				cache.lastMessages.offer(strippedMsg);
			}
		}
		
		// Kept before rules rewrite it, so it can be stored as the parrot text at the end.
		final String beforeRulesMessage = message;
		
		// ------------------------------------------------------------------
		// Rules
		// ------------------------------------------------------------------
		
		if (Settings.Rules.CHAT && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.rules.chat")) {
			// Rules may rewrite the message, cancel it, or name a set that some players ignore.
			final ChatCeaser.RuleResult ruleResult = ChatCeaser.getInstance().parseRules(RuleType.CHAT, player, message);
			
			Debugger.debug("rules", "Rules cancelled the message? " + ruleResult.isCancelled() + " Changed? " + ruleResult.hasMessageChanged());
			
			// A rule result that leaves the message empty is refused the same way as a cancelled
			// one.
			if (ruleResult.isCancelled() || ruleResult.getMessage().isEmpty())
				returnCancel();
			
			// Hide the message from players ignoring the matched set
			if (Settings.Rules.ChatIgnorer.ENABLED && event != null && ruleResult.getIgnoreSet() != null) {
				// Requires the event, because hiding the message works by removing recipients from
				// it.
				final String set = ruleResult.getIgnoreSet();
				
				for (final Player other : Remain.getOnlinePlayers()) {
					final SimplePlayerCache otherCache = SimplePlayerCache.getFor(other);
					
					if (otherCache.isIgnoringSet(set)) {
						// Records the ruled message that this player was kept from seeing.
						otherCache.lastIgnoredMessage = ruleResult.getMessage();
						
						event.getRecipients().remove(other);
					}
				}
			}
			
			// Later steps work on the rule output.
			message = ruleResult.getMessage();
		}
		
		// ------------------------------------------------------------------
		// Main settings
		// ------------------------------------------------------------------
		
		// Anti caps
		if (Settings.AntiCaps.ENABLED && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.caps") && message.length() >= Settings.AntiCaps.MIN_MESSAGE_LENGTH) {
			// Kept to tell later whether the caps fix changed anything.
			final String msgBefore = message;
			final double percentage = ChatUtil.getCapsPercentage(Common.stripColors(message));
			// Truncated to a whole percent, e.g. 0.756 becomes 75.
			final int percentageInt = (int) (percentage * 100);
			
			// Either a high share of capitals or a long enough run of them starts the fix.
			if (percentageInt >= Settings.AntiCaps.MIN_CAPS_PERCENTAGE || ChatUtil.getCapsInRow(Common.stripColors(message), Settings.AntiCaps.WHITELIST) >= Settings.AntiCaps.MIN_CAPS_IN_A_ROW) {
				// Splits on single spaces, so repeated spaces give empty parts; charAt(0) throws
				// on those, and the catch leaves them unchanged.
				final String[] parts = message.split(" ");
				
				boolean capsAllowed = false;
				boolean whitelisted = false;
				
				// Traced on "HELLO WORLD. HI", this loop gives "Hello world. Hi": the first word
				// and any word after ".", "!" or "?" keep their first letter, and the rest become
				// lower case.
				for (int i = 0; i < parts.length; i++) {
					
					// Domains, whitelisted words and online names keep their case; they also set
					// capsAllowed, so the word after them is lowered fully.
					if (ChatUtil.isDomain(parts[i])) {
						whitelisted = true;
						capsAllowed = true;
					}
					
					for (final String whitelist : Settings.AntiCaps.WHITELIST)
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
					
					try {
						if (!whitelisted) {
							if (!capsAllowed) {
								final char firstChar = parts[i].charAt(0);
								
								parts[i] = firstChar + parts[i].toLowerCase().substring(1);
								
							} else
								parts[i] = parts[i].toLowerCase();
							
							capsAllowed = !(parts[i].endsWith(".") || parts[i].endsWith("!") || parts[i].endsWith("?")); // end of a sentence
						}
						
					} catch (final StringIndexOutOfBoundsException e) {
					} // String is empty
					
					// Only whitelisted resets for each word; capsAllowed carries the
					// end-of-sentence state into the next word.
					whitelisted = false;
				}
				
				// Rejoined with single spaces, which gives back the original spacing.
				message = StringUtils.join(parts, " ");
				
				WarnPoints.WarnResult warnResult = null;
				
				// The caps fraction, e.g. 0.75, replaces the placeholder before the points
				// expression is evaluated.
				if (Settings.Points.ENABLED)
					warnResult = WarnPoints.getInstance().givePoints(player, Settings.AntiCaps.WARN_WARNING_SET, MathUtil.calculate(Settings.AntiCaps.WARN_AMOUNT.replace("{capsPercentage}", String.valueOf(percentage))));
				
				// The warning goes out only if the text changed and the share of capitals reached
				// the warn threshold, and it is sent one tick later.
				if (WarnPoints.canSendAnotherMessage(warnResult))
					if (!msgBefore.equals(message) && percentageInt >= Settings.AntiCaps.WARN_IF_CAPS_ABOVE_PERCENT)
						Common.tellLater(1, player, Localization.ANTISPAM_CAPS_MESSAGE);
			}
		}
		
		// Counts messages for the rate limit; capitalizing, lowercasing the second letter and the
		// added dot are then applied in that order before the message is logged.
		cache.increaseLastMessages();
		
		// Grammar - capitalize
		if (Settings.Grammar.CAPITALIZE && message.length() > Settings.Grammar.CAPITALIZE_MSG_LENGTH && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.capitalize"))
			message = ChatUtil.capitalize(message);
		
		// Grammar - lowercase second character
		if (Settings.Grammar.LOWERCASE_SECOND && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.lowercasesecond"))
			message = ChatUtil.lowercaseSecondChar(message);
		
		// Grammar - insert dot
		if (Settings.Grammar.INSERT_DOT && message.length() > Settings.Grammar.INSERT_DOT_MSG_LENGTH && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.punctuate"))
			message = ChatUtil.insertDot(message);
		
		// Writer
		if (Settings.Writer.ENABLED && !Settings.Writer.WHITELIST_PLAYERS.contains(player.getName().toLowerCase()))
			FileUtil.writeFormatted("logs/chat.log", player.getName(), message);
		
		// PMs
		if (Settings.PrivateMessages.AutoStart.ENABLED && PlayerUtil.hasPerm(player, "chatcontrol.command.tell")) {
			// The auto-start prefix followed by an online player's name opens a conversation with
			// that player.
			if (message.startsWith(Settings.PrivateMessages.AutoStart.PREFIX)) {
				for (final Player online : Remain.getOnlinePlayers()) {
					// Vanished players can be targeted only with the vanished permission.
					if (PlayerUtil.isVanished(online, player) && !PlayerUtil.hasPerm(player, "chatcontrol.command.tell.vanished"))
						continue;
					
					final String prefix = Settings.PrivateMessages.AutoStart.PREFIX + online.getName();
					
					if (message.toLowerCase().startsWith(prefix.toLowerCase())) {
						// Skipping self moves the loop on to other online names.
						if (Settings.PrivateMessages.DENY_MSG_SELF && online.getName().equals(player.getName()))
							continue;
							
						cache.setConversingWith(online.getName());
						Replacer.of(Localization.PM.CONVERSING_ENABLED).find("conversable", "end").replace(cache.getConversingWith(), Settings.PrivateMessages.AutoStart.END).tell(player);
						
						// The remainder is cut from the message as typed: "@Steve Hi" sends "Hi".
						// A bare name or a name followed by "." only starts the conversation.
						final String replaced = message.substring(prefix.length());
						
						// Only send right away if there is a message after the player's name
						if (!replaced.isEmpty() && !".".equals(replaced)) {
							// Exactly one leading space is removed from the remainder.
							final String rest = replaced.startsWith(" ") ? replaced.substring(1) : replaced;
							
							handleAutoTellCommand(player, cache.getConversingWith(), rest);
						}
						
						// Throws on the first matching player, whether or not text was sent, so
						// the prefix message never reaches public chat.
						returnCancel();
					}
				}
			}
			
			// While a conversation is open, each message either ends it (matching END, ignoring
			// case) or is sent privately, and both cancel public chat.
			if (cache.getConversingWith() != null) {
				if (message.equalsIgnoreCase(Settings.PrivateMessages.AutoStart.END)) {
					Replacer.of(Localization.PM.CONVERSING_DISABLED).find("conversable").replace(cache.getConversingWith()).tell(player);
					
					cache.setConversingWith(null);
					
				} else
					handleAutoTellCommand(player, cache.getConversingWith(), message);
				
				returnCancel();
			}
		}
		
		// Decoration and color come last, so every check above saw the message without them.
		message = Utils.addDecorationAndColor(player, message, cache);
		
		result.updateMessage(message);
		
		// Set only when every check passed, so refused messages never become parrot text.
		cache.setLastParrotMessage(beforeRulesMessage);
		
		return result;
	}
	
	/**
	 * Copies the message to spying players other than the sender, optionally forwards it over
	 * bungee, logs it, and then runs the first tell alias as the sender.
	 */
	private static final void handleAutoTellCommand(final Player from, final String to, String message) {
		if (Settings.Spy.ENABLED) {
			if (!PlayerUtil.hasPerm(from, "chatcontrol.bypass.spy")) {
				// The format's player variables are filled in first, then the message and receiver
				// placeholders.
				final String spyMessage = Variables.replace(Settings.Spy.FORMAT_PM, from).replace("{message}", message).replace("{receiver}", to);
				
				for (final Player online : Remain.getOnlinePlayers())
					if (PlayerUtil.hasPerm(online, "chatcontrol.command.spy") && SimplePlayerCache.getFor(online).isSpying())
						if (!from.getName().equals(online.getName()))
							Common.tell(online, spyMessage);
				
				if (Settings.Bungee.ENABLED && Settings.Spy.BUNGEE)
					BungeeUtil.tellBungee(FoBungeeAction.SPY, new String[] { Remain.toJson(Common.colorize(spyMessage)) });
			}
		}
		
		Common.logNoPrefix("[ChatControl / Auto-Mode] " + from.getName() + " -> " + to + ": " + message);
		
		// Builds "<alias> <receiver> <message>", e.g. "tell Steve hi" when the first alias is
		// "tell"; the alias list must not be empty.
		Common.dispatchCommandAsPlayer(from, Settings.PrivateMessages.ALIASES_TELL.get(0) + " " + to + " " + message);
	}
	
	/**
	 * Always throws; callers use it as an exit that the handler turns into a cancelled event.
	 */
	private static final void returnCancel() throws EventCancelledException {
		throw new EventCancelledException();
	}
}
