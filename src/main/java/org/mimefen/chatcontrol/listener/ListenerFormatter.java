package org.mimefen.chatcontrol.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.api.channel.Channel;
import org.mimefen.chatcontrol.api.channel.ChannelMode;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.collection.StrictMap;
import org.mimefen.chatcontrol.lib.fo.event.SimpleListener;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.model.FormattedMessage;
import org.mimefen.chatcontrol.model.InteractiveChat;
import org.mimefen.chatcontrol.model.SimpleChannel;
import org.mimefen.chatcontrol.settings.ChannelSettings;
import org.mimefen.chatcontrol.settings.FormatSettings;
import org.mimefen.chatcontrol.settings.Settings;
import org.mimefen.chatcontrol.util.Utils;

/**
 * Formats typed chat: into the player's write channel if he has one, otherwise with the
 * player's group format to the players in range (or to all with the global shortcut)
 */
public final class ListenerFormatter extends SimpleListener<AsyncPlayerChatEvent> {

	/**
	 * Handles chat in the worlds left to the server's own format
	 */
	private final ListenerFallbackChat fallback = new ListenerFallbackChat();

	public ListenerFormatter() {
		super(AsyncPlayerChatEvent.class, Settings.ListenerPriority.FORMATTER);
	}

	@Override
	public void execute(final AsyncPlayerChatEvent event) {
		// Our own events fired by channels in multi-event mode
		if (!ChatControl.isListeningChat)
			return;

		final Player player = event.getPlayer();

		// Worlds not formatted: listed ones, or with the whitelist the unlisted ones
		if (FormatSettings.World_Settings.WORLD_LIST.contains(player.getWorld().getName()) != FormatSettings.World_Settings.USE_AS_WHITELIST) {
			fallback.execute(event);

			return;
		}

		if (ChannelSettings.ENABLED) {
			final StrictMap<Channel, ChannelMode> writing = ChannelSettings.getChannels(player, ChannelMode.WRITE);

			if (!writing.isEmpty()) {
				sendToChannel(event, (SimpleChannel) writing.getFirstKey());

				return;
			}
		}

		String message = event.getMessage();
		final String shortcut = FormatSettings.Range.GLOBAL_SHORTCUT;
		final boolean global = FormatSettings.Range.ENABLED && !"none".equals(shortcut) && !shortcut.isEmpty() && message.startsWith(shortcut) && message.length() > shortcut.length();

		if (global)
			message = message.substring(shortcut.length());

		final String format = (global ? FormatSettings.Formatting.GLOBAL : FormatSettings.Formatting.DEFAULT).getFor(player);
		final Set<Player> recipients = event.getRecipients();
		final List<Player> outOfRange = new ArrayList<>();
		final boolean ignoreBypass = PlayerUtil.hasPerm(player, "chatcontrol.bypass.ignore");

		for (final Iterator<Player> it = recipients.iterator(); it.hasNext();) {
			final Player recipient = it.next();

			// Filtered as ListenerFallbackChat does
			if (Settings.Newcomer.SeeChat.ENABLED && Utils.isNewcomer(recipient) || Settings.Ignore.ENABLED && SimplePlayerCache.getFor(recipient).isIgnoring(player) && !ignoreBypass)
				it.remove();

			else if (FormatSettings.Range.ENABLED && !global && !isInRange(player, recipient)) {
				it.remove();
				outOfRange.add(recipient);
			}
		}

		if (Settings.SoundNotify.ENABLED)
			message = Utils.soundNotifyMsg(player, recipients, null, message, InteractiveChat.createComponent(message, format, player).toLegacyText());

		message = formatColorByPermission(message, player);

		final FormattedMessage formatted = FormattedMessage.createFormattedMessage(message, format, player);

		formatted.sendTo(player, recipients);
		spy(player, outOfRange, message, FormatSettings.Formatting.SPY);

		// We sent the components ourselves; the event is cancelled, or kept for other plugins
		// with no recipients and our line as its console line
		if (ChannelSettings.Compatibility.CANCEL_EVENT) {
			event.setCancelled(true);

			Common.logNoPrefix(formatted.getPlainMessage());

		} else {
			recipients.clear();
			event.setFormat(formatted.getPlainMessage().replace("%", "%%"));
		}
	}

	/*
	 * Let the channel send the message, per the compatibility settings
	 */
	private void sendToChannel(final AsyncPlayerChatEvent event, final SimpleChannel channel) {
		final Player player = event.getPlayer();
		final boolean singleEvent = !ChannelSettings.Compatibility.CANCEL_EVENT && !ChannelSettings.Compatibility.MULTI_EVENT;

		final boolean sent = channel.sendMessage(player, event.getMessage(), true, true);

		if (!sent || !singleEvent)
			event.setCancelled(true);

		else {
			// The one event stays for other plugins, shown only in the console
			event.getRecipients().clear();
			event.setFormat(Common.colorize(Variables.replace(ChannelSettings.Compatibility.SINGLE_EVENT_FORMAT, player).replace("{channel}", channel.getName()))
					.replace("{message}", event.getMessage()).replace("%", "%%"));
		}

		// Spies outside a party channel read it in the party spy format
		if (sent && channel.getParty() != null) {
			final List<Player> outsiders = new ArrayList<>();

			for (final Player online : Remain.getOnlinePlayers())
				if (!channel.isInChannel(online))
					outsiders.add(online);

			spy(player, outsiders, formatColorByPermission(event.getMessage(), player), FormatSettings.Formatting.PARTY_SPY);
		}
	}

	/*
	 * Is the receiver within the range distance in the same world, or in a world linked with the sender's (either way)?
	 */
	private static boolean isInRange(final Player sender, final Player receiver) {
		if (receiver.getWorld().equals(sender.getWorld()))
			return sender.getLocation().distance(receiver.getLocation()) <= FormatSettings.Range.DISTANCE;

		return isLinked(sender.getWorld().getName(), receiver.getWorld().getName()) || isLinked(receiver.getWorld().getName(), sender.getWorld().getName());
	}

	private static boolean isLinked(final String world, final String other) {
		final List<String> linked = FormatSettings.Range.LINKED_WORLDS.get(world);

		return linked != null && linked.contains(other);
	}

	/*
	 * Show the message in the spy format to the spying candidates, unless the sender bypasses spying
	 */
	private static void spy(final Player sender, final Collection<? extends Player> candidates, final String message, final String format) {
		if (!Settings.Spy.ENABLED || PlayerUtil.hasPerm(sender, "chatcontrol.bypass.spy"))
			return;

		final TextComponent component = InteractiveChat.createComponent(message, format, sender);

		for (final Player spy : candidates)
			if (!spy.equals(sender) && PlayerUtil.hasPerm(spy, "chatcontrol.command.spy") && SimplePlayerCache.getFor(spy).isSpying())
				Remain.sendComponent(spy, component);
	}

	/**
	 * Keep the colour and format codes ('&amp;' + code) the sender has permission for, as
	 * chatcontrol.chat.format.color, .magic, .bold, .strikethrough, .underline, .italic and .reset,
	 * and remove the others
	 *
	 * @param message
	 * @param sender
	 * @return the message with the allowed codes translated
	 */
	public static String formatColorByPermission(final String message, final CommandSender sender) {
		final StringBuilder result = new StringBuilder();

		for (int i = 0; i < message.length(); i++) {
			final char code = i + 1 < message.length() ? Character.toLowerCase(message.charAt(i + 1)) : ' ';
			final int index = message.charAt(i) == '&' ? "0123456789abcdefklmnor".indexOf(code) : -1;

			if (index == -1)
				result.append(message.charAt(i));

			else {
				if (PlayerUtil.hasPerm(sender, "chatcontrol.chat.format." + (index < 16 ? "color" : new String[] { "magic", "bold", "strikethrough", "underline", "italic", "reset" }[index - 16])))
					result.append('\u00a7').append(code);

				i++;
			}
		}

		return result.toString();
	}
}
