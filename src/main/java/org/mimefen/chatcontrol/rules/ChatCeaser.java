package org.mimefen.chatcontrol.rules;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.FileUtil;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.RandomUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;
import org.mimefen.chatcontrol.model.SimpleChannel;
import org.mimefen.chatcontrol.model.WarnPoints;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * Loads the rules of rules/*.txt and the handlers of rules/handlers.txt and applies them to messages
 */
public final class ChatCeaser {

	private static final ChatCeaser instance = new ChatCeaser();

	/**
	 * The rules of each type in file order, replaced as a whole on load so that the async chat thread always reads a full set
	 */
	private volatile Map<RuleType, List<Rule>> rules = new EnumMap<>(RuleType.class);

	/**
	 * The handlers by name
	 */
	private volatile Map<String, Handler> handlers = new HashMap<>();

	/**
	 * @return the only instance
	 */
	public static ChatCeaser getInstance() {
		return instance;
	}

	/**
	 * (Re)loads the handlers, then the rules of every type, copying missing files from the jar first
	 */
	public void load() {
		final Map<String, Handler> handlers = new HashMap<>();
		final Map<RuleType, List<Rule>> loaded = new EnumMap<>(RuleType.class);

		read("handlers.txt", null, handlers);

		for (final RuleType type : RuleType.values())
			loaded.put(type, read(type.getFileName(), type, handlers));

		this.rules = loaded;
		this.handlers = handlers;
		HandlerCache.reset();
	}

	/**
	 * Return true if a rule of the type has exactly this regex
	 *
	 * @param type
	 * @param regex
	 * @return
	 */
	public boolean isRuleAdded(final RuleType type, final String regex) {
		for (final Rule rule : rules.getOrDefault(type, List.of()))
			if (rule.getMatch().equals(regex))
				return true;

		return false;
	}

	/**
	 * Return true if rules/handlers.txt has a handler of this name
	 *
	 * @param name
	 * @return
	 */
	public boolean isHandler(final String name) {
		return handlers.containsKey(name);
	}

	/**
	 * Applies the rules of the type and the global rules, in file order, to the message of the player
	 *
	 * @param type
	 * @param player
	 * @param message
	 * @return
	 */
	public RuleResult parseRules(final RuleType type, final Player player, final String message) {
		final Map<RuleType, List<Rule>> all = rules;
		final List<Rule> list = new ArrayList<>(all.getOrDefault(type, List.of()));
		final RuleResult result = new RuleResult(message);

		if (type != RuleType.GLOBAL)
			list.addAll(all.getOrDefault(RuleType.GLOBAL, List.of()));

		for (final Rule rule : list) {
			final RuleStandard standard = rule instanceof RuleStandard ? (RuleStandard) rule : null;
			final Handler handler = standard != null ? standard.getHandler() : null;

			if (standard != null && (standard.getIgnoredEvents() != null && standard.getIgnoredEvents().contains(type) || inIgnoredChannel(standard, player))
					|| bypasses(rule, player) || bypasses(handler, player))
				continue;

			final Rule.PreCheckedMessage checked = rule.matcher(result.message);
			final Matcher matcher = checked.getMatcher();

			if (!matcher.find())
				continue;

			if (rule.verbose())
				Common.log(player.getName() + " triggered " + rule.toShortString() + " (" + type + "): " + result.message);

			if (rule.isLogged() || handler != null && handler.isLogged())
				FileUtil.writeFormatted("logs/rules.log", player.getName(), "[" + type + " " + rule.getId() + "] " + result.message);

			// Replaced in the prepared text, then the masked player names are put back
			final String[] replacements = get(rule, handler, BasicOperators::getReplacements);

			if (replacements != null) {
				checked.updateMessage(matcher.replaceAll(match -> Matcher.quoteReplacement(RandomUtil.nextItem(replacements))));
				result.message = checked.getMessageReplaced();
			}

			final List<String> rewrites = get(rule, handler, BasicOperators::getRewrites);

			if (rewrites != null)
				result.message = variables(rewrites.get(RandomUtil.nextInt(rewrites.size())), player);

			final String worldRewrite = rule.getRewritePerWorld() != null ? rule.getRewritePerWorld().get(player.getWorld().getName()) : null;

			if ("none".equals(worldRewrite))
				result.cancelled = true;
			else if (worldRewrite != null)
				result.message = variables(worldRewrite, player);

			final String warning = get(rule, handler, BasicOperators::getWarnMessage);

			if (warning != null)
				warn(player, variables(warning, player));

			final String[] commands = get(rule, handler, BasicOperators::getCommandsToExecute);

			if (commands != null)
				for (final String command : commands) {
					final String line = variables(command, player);

					Common.runLater(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line));
				}

			// Taking money needs an economy plug-in (e.g. Vault), which is not part of this server, so the fine is only reported
			final Double fine = get(rule, handler, BasicOperators::getFine);

			if (fine != null)
				Common.log("&e" + player.getName() + " should be fined " + fine + " by " + rule.toShortString() + ", but no economy plug-in is installed.");

			final Map.Entry<String, Double> points = get(rule, handler, BasicOperators::getPoints);

			if (points != null && Settings.Points.ENABLED)
				WarnPoints.getInstance().givePoints(player, points.getKey(), points.getValue());

			if (standard != null && result.ignoreSet == null)
				result.ignoreSet = standard.getIgnoredSet();

			if (rule.isCancelling() || handler != null && handler.isCancelling())
				result.cancelled = true;

			if (result.cancelled)
				break;
		}

		return result;
	}

	private static boolean inIgnoredChannel(final RuleStandard rule, final Player player) {
		if (rule.getIgnoredChannels() != null && ChannelSettings.ENABLED)
			for (final String name : rule.getIgnoredChannels()) {
				final SimpleChannel channel = ChannelSettings.getChannel(name);

				if (channel != null && channel.getMode(player) == ChannelMode.WRITE)
					return true;
			}

		return false;
	}

	private static boolean bypasses(final BasicOperators operators, final Player player) {
		return operators != null && (operators.getBypassPerm() != null && PlayerUtil.hasPerm(player, operators.getBypassPerm())
				|| operators.getIgnoredGamemodes() != null && operators.getIgnoredGamemodes().contains(player.getGameMode()));
	}

	/*
	 * The rule's own value, else its handler's
	 */
	private static <T> T get(final Rule rule, final Handler handler, final Function<BasicOperators, T> getter) {
		final T value = getter.apply(rule);

		return value == null && handler != null ? getter.apply(handler) : value;
	}

	private static String variables(final String text, final Player player) {
		return text.replace("{player}", player.getName());
	}

	/*
	 * Tells the warning unless the player got the same one this tick (signs are checked up to four times)
	 */
	private static void warn(final Player player, final String warning) {
		final String key = player.getName() + " " + warning;

		if (!key.equals(HandlerCache.lastWarning)) {
			HandlerCache.lastWarning = key;

			Common.tell(player, warning);
			Common.runLater(HandlerCache::reset);
		}
	}

	/*
	 * Reads a rules file (type null = the handlers file); a bad line is reported and skipped
	 */
	private static List<Rule> read(final String fileName, final RuleType type, final Map<String, Handler> handlers) {
		final List<Rule> rules = new ArrayList<>();
		final File file = new File(SimplePlugin.getInstance().getDataFolder(), "rules/" + fileName);
		final List<String> lines;

		try {
			if (!file.exists())
				try (InputStream in = SimplePlugin.getInstance().getResource("rules/" + fileName)) {
					if (in == null)
						return rules;

					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath());
				}

			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);

		} catch (final IOException ex) {
			Common.error(ex, "Could not read rules/" + fileName);

			return rules;
		}

		BasicOperators current = null;

		for (int i = 0; i < lines.size(); i++) {
			final String line = lines.get(i).trim();

			if (line.isEmpty() || line.startsWith("#"))
				continue;

			try {
				final String start = BasicOperators.value(line, type == null ? "handler" : "match");

				if (start != null) {
					current = null;

					if (type == null) {
						final Handler handler = new Handler(start);

						Valid.checkBoolean(handlers.putIfAbsent(start, handler) == null, "Handler already exists: " + start);
						current = handler;

					} else {
						final Rule rule = type == RuleType.PACKET ? new RulePacket(start) : new RuleStandard(start);

						rules.add(rule);
						current = rule;
					}

				} else {
					Valid.checkNotNull(current, "Write '" + (type == null ? "handler <name>" : "match <regex>") + "' first");

					parseLine(current, line, handlers);
				}

			} catch (final RuntimeException ex) {
				Common.log("&cError in rules/" + fileName + " line " + (i + 1) + ": " + ex.getMessage());
			}
		}

		return rules;
	}

	private static void parseLine(final BasicOperators operators, final String line, final Map<String, Handler> handlers) {
		if (operators.parseOperator(line))
			return;

		if (operators instanceof Handler handler) {
			Valid.checkBoolean(line.equals("ignore usernames"), "Unknown operator: " + line);

			handler.setIgnoreUsernames();
			return;
		}

		final Rule rule = (Rule) operators;
		String v;

		if ((v = BasicOperators.value(line, "id")) != null)
			rule.setId(v);
		else if ((v = BasicOperators.value(line, "strip")) != null)
			rule.setStripBefore(v);
		else if ((v = BasicOperators.value(line, "before replace")) != null)
			rule.parseReplaceBefore(v);
		else if ((v = BasicOperators.value(line, "ignore string")) != null)
			rule.setIgnoredMessage(v);
		else if ((v = BasicOperators.value(line, "then rewritein")) != null)
			rule.addRewriteIn(v);
		else if (line.equals("dont verbose"))
			rule.setNoVerbose();
		else if (!(rule instanceof RuleStandard standard))
			throw new FoException("Unknown operator for packet rules: " + line);
		else if ((v = BasicOperators.value(line, "ignore event")) != null)
			standard.parseIgnoreEvents(v);
		else if ((v = BasicOperators.value(line, "ignore channel")) != null)
			standard.parseIgnoredChannels(v);
		else if ((v = BasicOperators.value(line, "ignorer set")) != null)
			standard.parseIgnoreChatDisplay(v);
		else if (line.equals("ignore usernames"))
			standard.setIgnoreUsernames();
		else if ((v = BasicOperators.value(line, "handle as")) != null) {
			final Handler handler = handlers.get(v);

			Valid.checkNotNull(handler, "Unknown handler: " + v);
			standard.setHandler(handler);

		} else
			throw new FoException("Unknown operator: " + line);
	}

	/**
	 * What the rules did to a message
	 */
	public static final class RuleResult {

		/**
		 * The message before the rules
		 */
		private final String original;

		/**
		 * The message after the rules, never null
		 */
		@Getter
		private String message;

		/**
		 * Did a rule deny the message?
		 */
		@Getter
		private boolean cancelled;

		/**
		 * The chat ignorer set of the first matching rule that has one, or null
		 */
		@Getter
		private String ignoreSet;

		private RuleResult(final String message) {
			this.original = message;
			this.message = message;
		}

		/**
		 * @return true if the rules changed the message
		 */
		public boolean hasMessageChanged() {
			return !original.equals(message);
		}
	}
}
