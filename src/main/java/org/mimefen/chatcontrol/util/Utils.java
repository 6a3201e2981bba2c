package org.mimefen.chatcontrol.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.filter.FilterLegacy;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.settings.FormatSettings;
import org.mimefen.chatcontrol.settings.Localization;
import org.mimefen.chatcontrol.settings.Settings;

import com.google.gson.Gson;

/**
 * Helpers shared by the listeners and commands
 */
public final class Utils {

	/** When each player last heard the notify sound, in ms */
	private static final Map<UUID, Long> lastSounds = new ConcurrentHashMap<>();

	private Utils() {
	}

	/**
	 * Send the message in the admin chat format to players with the admin chat permission
	 *
	 * @param bungee also send it to the other servers when BungeeCord is enabled
	 */
	public static void sendAdminChat(final boolean bungee, final SimplePlayerCache cache, final Player player, final String message) {
		FormattedMessage.createFormattedMessage(message, FormatSettings.Formatting.ADMIN, player).broadcastAs(player, bungee, "chatcontrol.command.adminchat");
	}

	/**
	 * Send the message in the bungee chat format to everyone here and, when BungeeCord is enabled,
	 * on the other servers
	 */
	public static void sendBungeeChat(final SimplePlayerCache cache, final Player player, final String message) {
		FormattedMessage.createFormattedMessage(message, FormatSettings.Formatting.BUNGEE, player).broadcastAs(player, true, "chatcontrol.chat.read");
	}

	/**
	 * @return whether the player first joined less than Newcomer.Threshold ago
	 */
	public static boolean isNewcomer(final Player player) {
		return System.currentTimeMillis() - player.getFirstPlayed() < Settings.Newcomer.THRESHOLD.getTimeTicks() * 50L;
	}

	/**
	 * @return whether the message or command matches an entry: equal to it or to its first words
	 *         (any case), or matching it whole as a regex
	 */
	public static boolean isInAntiSpamWhitelist(final String message, final Iterable<String> list) {
		for (final String entry : list)
			if (message.equalsIgnoreCase(entry) || message.toLowerCase().startsWith(entry.toLowerCase() + " ") || Common.regExMatch("^(?:" + entry + ")$", message))
				return true;

		return false;
	}

	/**
	 * Normalise text for the similarity check: no colours, lowercase, letters, digits and single
	 * spaces only, repeated characters collapsed ("HEEELLO!!" becomes "helo")
	 */
	public static String removeSimilarity(final String message) {
		return Common.stripColors(message).toLowerCase().replaceAll("[^\\p{L}\\p{N} ]", "").replaceAll("(.)\\1+", "$1").trim();
	}

	/**
	 * @return the message with the player's chat colour and decoration put before it
	 */
	public static String addDecorationAndColor(final Player player, final String message, final SimplePlayerCache cache) {
		final ChatColor color = cache.getChatColor(), decoration = cache.getChatDecoration();

		return (color == null ? "" : color.toString()) + (decoration == null ? "" : decoration.toString()) + message;
	}

	/**
	 * @param applies whether the action is silenced during a mute
	 * @return whether the action is silenced: applies, the chat is muted and the player has no bypass
	 */
	public static boolean isMuteApplied(final Player player, final boolean applies) {
		return applies && ChatControl.muted && !PlayerUtil.hasPerm(player, "chatcontrol.bypass.mute");
	}

	/**
	 * @return the online player whose name (or nickname) starts with the given one, or null
	 */
	public static Player lookupPlayerPartial(final String name) {
		return Bukkit.getPlayer(HookManager.getNameFromNick(name));
	}

	/**
	 * Show a private message as a toast (a passing advancement)
	 */
	public static void sendToast(final Player receiver, final CommandSender sender, final String message) {
		final NamespacedKey key = new NamespacedKey(ChatControl.getInstance(), "toast_" + UUID.randomUUID());
		final String title = new Gson().toJson(Common.stripColors(sender.getName() + ": " + message));
		final Advancement advancement = Bukkit.getUnsafe().loadAdvancement(key, "{\"criteria\":{\"trigger\":{\"trigger\":\"minecraft:impossible\"}},"
				+ "\"display\":{\"icon\":{\"item\":\"minecraft:paper\"},\"title\":" + title + ",\"description\":\"\",\"frame\":\"goal\","
				+ "\"show_toast\":true,\"announce_to_chat\":false,\"hidden\":true}}");

		receiver.getAdvancementProgress(advancement).awardCriteria("trigger");
		Common.runLater(10, () -> Bukkit.getUnsafe().removeAdvancement(key));
	}

	/**
	 * @return whether sound notify is on and the player heard no notify sound within the cooldown;
	 *         true starts the cooldown
	 */
	public static boolean canSoundNotify(final Player player) {
		final long now = System.currentTimeMillis();
		final Long last = lastSounds.get(player.getUniqueId());

		if (!Settings.SoundNotify.ENABLED || last != null && now - last < Settings.SoundNotify.COOLDOWN * 1000L)
			return false;

		lastSounds.put(player.getUniqueId(), now);
		return true;
	}

	/**
	 * Players among the recipients who are named in the message (after the prefix, when given)
	 * hear the notify sound, and their names get highlighted.
	 *
	 * @param prefix what must come right before a name, e.g. "@", or null for the bare name
	 * @param renderedFormat the whole line as shown, to restore the colour after a highlighted name
	 * @return the message with the names highlighted
	 */
	public static String soundNotifyMsg(final CommandSender sender, final Collection<? extends Player> recipients, final String prefix, String message, final String renderedFormat) {
		if (!Settings.SoundNotify.ENABLED)
			return message;

		final int start = renderedFormat.lastIndexOf(message);
		final String before = start < 0 ? "" : renderedFormat.substring(0, start);

		for (final Player recipient : recipients) {
			if (sender != null && recipient.getName().equals(sender.getName()) || !PlayerUtil.hasPerm(recipient, "chatcontrol.notify.whenmentioned"))
				continue;

			final Matcher matcher = Pattern.compile("(?i)(?<!\\w)" + Pattern.quote((prefix == null ? "" : prefix) + recipient.getName()) + "(?!\\w)").matcher(message);

			if (!matcher.find())
				continue;

			if (canSoundNotify(recipient))
				Settings.SoundNotify.SOUND.play(recipient);

			final StringBuffer highlighted = new StringBuffer();

			do {
				final String back = ChatColor.getLastColors(before + message.substring(0, matcher.start()));

				matcher.appendReplacement(highlighted, Matcher.quoteReplacement(Common.colorize(Settings.SoundNotify.HIGHLIGHT) + matcher.group() + (back.isEmpty() ? ChatColor.RESET : back)));
			} while (matcher.find());

			message = matcher.appendTail(highlighted).toString();
		}

		return message;
	}

	/**
	 * Online players named in the command's arguments hear the notify sound
	 */
	public static void soundNotifyCmd(final Player player, final String command, final String[] args) {
		for (int i = 1; i < args.length; i++) {
			final Player named = Bukkit.getPlayerExact(args[i]);

			if (named != null && !named.equals(player) && PlayerUtil.hasPerm(named, "chatcontrol.notify.whenmentioned") && canSoundNotify(named))
				Settings.SoundNotify.SOUND.play(named);
		}
	}

	/**
	 * Send the MOTD lines with the player's variables
	 */
	public static void tellMotd(final Player player, final List<String> lines) {
		for (final String line : lines)
			Common.tell(player, Variables.replace(line, player));
	}

	/**
	 * @return whether the player has the permission; if not, he is told so
	 */
	public static boolean checkPerm(final Player player, final String permission) {
		if (PlayerUtil.hasPerm(player, permission))
			return true;

		Common.tell(player, Localization.NO_PERMISSION.replace("{permission}", permission));
		return false;
	}

	/**
	 * Whether System.out should hide the line: a non-empty line that {@link FilterLegacy} drops from the log
	 * (it also writes the line to logs/console.log when Console.Log is on)
	 */
	public static boolean isMessageFiltered(final String message) {
		return !message.isEmpty() && !new FilterLegacy().isLoggable(new LogRecord(Level.INFO, message));
	}
}
