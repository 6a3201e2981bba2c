package org.mimefen.chatcontrol.lib.fo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.scheduler.BukkitTask;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;

/**
 * Messaging, logging, scheduling, regex and text helpers.
 */
public final class Common {

	/**
	 * When each receiver last got each timed message, see {@link #tellTimed(int, CommandSender, String)}
	 */
	private static final Map<String, Long> timedMessages = new ConcurrentHashMap<>();

	private static final Pattern COLOR_CODE = Pattern.compile("(?i)[&\u00A7][0-9a-fk-orx]");

	private Common() {
	}

	// ------------------------------------------------------------------------------------------
	// Messaging and logging
	// ------------------------------------------------------------------------------------------

	/**
	 * Send each message, colorized, as a line; null and empty messages are skipped
	 *
	 * @param sender
	 * @param messages
	 */
	public static void tell(final CommandSender sender, final String... messages) {
		for (final String message : messages)
			if (message != null && !message.isEmpty())
				sender.sendMessage(colorize(message));
	}

	/**
	 * Send the message unless the receiver got the same one in the last given seconds
	 *
	 * @param delaySeconds
	 * @param sender
	 * @param message
	 */
	public static void tellTimed(final int delaySeconds, final CommandSender sender, final String message) {
		final String key = sender.getName() + "\u0000" + message;
		final long now = System.currentTimeMillis();
		final Long last = timedMessages.get(key);

		if (last == null || now - last >= delaySeconds * 1000L) {
			timedMessages.put(key, now);
			tell(sender, message);
		}
	}

	/**
	 * Send the messages after the delay in ticks, on the main thread
	 *
	 * @param delayTicks
	 * @param sender
	 * @param messages
	 */
	public static void tellLater(final int delayTicks, final CommandSender sender, final String... messages) {
		runLater(delayTicks, () -> tell(sender, messages));
	}

	/**
	 * Send the message to every online player and the console
	 *
	 * @param message
	 */
	public static void broadcast(final String message) {
		for (final Player online : Bukkit.getOnlinePlayers())
			tell(online, message);

		tell(Bukkit.getConsoleSender(), message);
	}

	/**
	 * Log the messages with the plug-in's prefix
	 *
	 * @param messages
	 */
	public static void log(final String... messages) {
		for (final String message : messages)
			logNoPrefix("[" + SimplePlugin.getInstance().getName() + "] " + message);
	}

	/**
	 * Log the message as it is (colorized)
	 *
	 * @param message
	 */
	public static void logNoPrefix(final String message) {
		Bukkit.getLogger().info(colorize(message));
	}

	/**
	 * Log the messages and the error
	 *
	 * @param throwable
	 * @param messages
	 */
	public static void error(final Throwable throwable, final String... messages) {
		Bukkit.getLogger().log(Level.SEVERE, colorize(String.join("\n", messages)), throwable);
	}

	/**
	 * Fire the event
	 *
	 * @param event
	 * @return false if the event is cancellable and was cancelled
	 */
	public static boolean callEvent(final Event event) {
		Bukkit.getPluginManager().callEvent(event);

		return !(event instanceof Cancellable) || !((Cancellable) event).isCancelled();
	}

	/**
	 * Make the player run the command (without the slash) on the main thread
	 *
	 * @param player
	 * @param command
	 */
	public static void dispatchCommandAsPlayer(final Player player, final String command) {
		if (Bukkit.isPrimaryThread())
			player.performCommand(command);
		else
			runLater(() -> player.performCommand(command));
	}

	// ------------------------------------------------------------------------------------------
	// Scheduling
	// ------------------------------------------------------------------------------------------

	/**
	 * Run the task on the next tick, on the main thread
	 *
	 * @param task
	 * @return the task
	 */
	public static BukkitTask runLater(final Runnable task) {
		return Bukkit.getScheduler().runTask(SimplePlugin.getInstance(), task);
	}

	/**
	 * Run the task after the delay in ticks, on the main thread
	 *
	 * @param delayTicks
	 * @param task
	 * @return the task
	 */
	public static BukkitTask runLater(final int delayTicks, final Runnable task) {
		return Bukkit.getScheduler().runTaskLater(SimplePlugin.getInstance(), task, delayTicks);
	}

	/**
	 * Run the task off the main thread
	 *
	 * @param task
	 * @return the task
	 */
	public static BukkitTask runAsync(final Runnable task) {
		return Bukkit.getScheduler().runTaskAsynchronously(SimplePlugin.getInstance(), task);
	}

	// ------------------------------------------------------------------------------------------
	// Colours and text
	// ------------------------------------------------------------------------------------------

	/**
	 * @param messages
	 * @return the messages joined by line breaks, with &amp; colour codes turned into §
	 */
	public static String colorize(final String... messages) {
		return ChatColor.translateAlternateColorCodes('&', String.join("\n", messages));
	}

	/**
	 * @param message
	 * @return the message without &amp; and § colour codes
	 */
	public static String stripColors(final String message) {
		return COLOR_CODE.matcher(message).replaceAll("");
	}

	/**
	 * @return a separator line
	 */
	public static String chatLine() {
		return "*---------------------------------------------------*";
	}

	/**
	 * @return a smooth (strike-through) separator line
	 */
	public static String chatLineSmooth() {
		return "&m-----------------------------------------------------";
	}

	/**
	 * @param message
	 * @return the message split at its line breaks
	 */
	public static String[] splitNewline(final String message) {
		return message.split("\\r?\\n");
	}

	/**
	 * @param array
	 * @return the array without null and empty entries
	 */
	public static String[] removeNullAndEmpty(final String[] array) {
		return Arrays.stream(array).filter(line -> line != null && !line.isEmpty()).toArray(String[]::new);
	}

	/**
	 * @param list
	 * @param delimiter
	 * @return the list joined with the delimiter
	 */
	public static String join(final Iterable<String> list, final String delimiter) {
		return String.join(delimiter, list);
	}

	/**
	 * @param startIndex
	 * @param args
	 * @return the arguments from the start index joined with spaces
	 */
	public static String joinRange(final int startIndex, final String[] args) {
		return String.join(" ", Arrays.copyOfRange(args, startIndex, args.length));
	}

	/**
	 * @param sender
	 * @return the player's name, or "Console" for any other sender
	 */
	public static String resolveSenderName(final CommandSender sender) {
		return sender instanceof Player ? sender.getName() : "Console";
	}

	/**
	 * @param loc
	 * @return the world and block coordinates, as "world [x, y, z]"
	 */
	public static String shortLocation(final Location loc) {
		return loc.getWorld().getName() + " [" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "]";
	}

	// ------------------------------------------------------------------------------------------
	// Regular expressions
	// ------------------------------------------------------------------------------------------

	/**
	 * @param regex
	 * @return the case insensitive pattern, or null if the regex is invalid
	 */
	public static Pattern compilePattern(final String regex) {
		try {
			return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (final PatternSyntaxException ex) {
			return null;
		}
	}

	/**
	 * @param regex
	 * @param message
	 * @return a matcher of the case insensitive regex on the message
	 */
	public static Matcher compileMatcher(final String regex, final String message) {
		return compileMatcher(compilePattern(regex), message);
	}

	/**
	 * @param pattern
	 * @param message
	 * @return a matcher of the pattern on the message
	 */
	public static Matcher compileMatcher(final Pattern pattern, final String message) {
		return pattern.matcher(message);
	}

	/**
	 * @param regex
	 * @param message
	 * @return true if the regex is found in the message; false if the regex is invalid
	 */
	public static boolean regExMatch(final String regex, final String message) {
		final Pattern pattern = compilePattern(regex);

		return pattern != null && regExMatch(pattern.matcher(message));
	}

	/**
	 * @param matcher
	 * @return true if the matcher finds its next match
	 */
	public static boolean regExMatch(final Matcher matcher) {
		return matcher.find();
	}

	// ------------------------------------------------------------------------------------------
	// Collections
	// ------------------------------------------------------------------------------------------

	/**
	 * @param list
	 * @param converter
	 * @return a new list of the converted elements
	 */
	public static <O, N> StrictList<N> convertStrict(final Iterable<O> list, final Function<O, N> converter) {
		final StrictList<N> converted = new StrictList<>();

		for (final O element : list)
			converted.add(converter.apply(element));

		return converted;
	}

	/**
	 * @param section a configuration section or a map
	 * @return its values by key (not deep), or an empty map for anything else
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapFromSection(final Object section) {
		return section instanceof ConfigurationSection ? ((ConfigurationSection) section).getValues(false)
				: section instanceof Map ? (Map<String, Object>) section : Collections.emptyMap();
	}

	/**
	 * @param value
	 * @param def
	 * @return the value, or the default if the value is null
	 */
	public static <T> T getOrDefault(final T value, final T def) {
		return value != null ? value : def;
	}

	/**
	 * @param includeVanished
	 * @return a new list of the online players' names
	 */
	public static List<String> getPlayerNames(final boolean includeVanished) {
		final List<String> names = new ArrayList<>();

		for (final Player online : Bukkit.getOnlinePlayers())
			if (includeVanished || !PlayerUtil.isVanished(online))
				names.add(online.getName());

		return names;
	}
}
