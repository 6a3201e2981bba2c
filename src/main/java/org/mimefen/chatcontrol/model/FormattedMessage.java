package org.mimefen.chatcontrol.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.BungeeUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.model.HookManager;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * A message put in a format, ready to send as a component or JSON
 */
public final class FormattedMessage {

	private final TextComponent component;

	private FormattedMessage(final TextComponent component) {
		this.component = component;
	}

	/**
	 * @param component
	 * @return the message for an already built component
	 */
	public static FormattedMessage fromComponent(final TextComponent component) {
		return new FormattedMessage(component);
	}

	/**
	 * Put the message in the format (a format name or a plain format text) with the sender's
	 * variables; {sender} is the sender's name
	 */
	public static FormattedMessage createFormattedMessage(final String message, final String format, final CommandSender sender) {
		return createFormattedMessage(message, format, sender, null, null);
	}

	/**
	 * As {@link #createFormattedMessage(String, String, CommandSender)}, {receiver} is the
	 * receiver's name; a null sender or receiver leaves its token as it is
	 */
	public static FormattedMessage createFormattedMessage(final String message, final String format, final CommandSender sender, final CommandSender receiver) {
		return createFormattedMessage(message, format, sender, receiver, null);
	}

	/**
	 * As {@link #createFormattedMessage(String, String, CommandSender, CommandSender)}, the
	 * replacements (literal token to value) win over {sender} and {receiver}
	 */
	public static FormattedMessage createFormattedMessage(final String message, final String format, final CommandSender sender, final CommandSender receiver, final Map<String, ?> replacements) {
		final Map<String, Object> tokens = new HashMap<>();

		if (sender != null)
			tokens.put("{sender}", sender.getName());

		if (receiver != null)
			tokens.put("{receiver}", receiver.getName());

		if (replacements != null)
			tokens.putAll(replacements);

		return new FormattedMessage(InteractiveChat.createComponent(message, format, sender, tokens));
	}

	/**
	 * @return the component, shared: copy it before changing it
	 */
	public TextComponent getComponent() {
		return component;
	}

	/**
	 * @return the message as JSON
	 */
	public String toJson() {
		return ComponentSerializer.toString(component);
	}

	/**
	 * @return the message as legacy text, for the console
	 */
	public String getPlainMessage() {
		return component.toLegacyText();
	}

	/**
	 * Replace relational placeholders between sender and viewer in the target and its parts
	 *
	 * @param target a copy of the component
	 * @param sender nullable
	 * @param viewer
	 */
	public void replaceRelPlaceholders(final TextComponent target, final Player sender, final Player viewer) {
		target.setText(HookManager.replaceRelationPlaceholders(sender, viewer, target.getText()));

		if (target.getExtra() != null)
			for (final BaseComponent extra : target.getExtra())
				if (extra instanceof TextComponent)
					replaceRelPlaceholders((TextComponent) extra, sender, viewer);
	}

	/**
	 * Send the message to a player or the console
	 *
	 * @param sender
	 */
	public void send(final CommandSender sender) {
		Remain.sendJson(sender, toJson());
	}

	/**
	 * Send the message to the receivers, each with the relational placeholders between him and the sender
	 *
	 * @param sender
	 * @param receivers
	 */
	public void sendTo(final Player sender, final Collection<? extends Player> receivers) {
		for (final Player receiver : receivers) {
			final TextComponent copy = new TextComponent(component);

			replaceRelPlaceholders(copy, sender, receiver);
			Remain.sendComponent(receiver, copy);
		}
	}

	/**
	 * Send the message to online players with the permission who do not ignore the sender, log it,
	 * and if bungee is true, send it to the other servers too
	 *
	 * @param sender
	 * @param bungee
	 * @param permission
	 */
	public void broadcastAs(final Player sender, final boolean bungee, final String permission) {
		final boolean ignoreBypass = PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore");

		for (final Player online : Remain.getOnlinePlayers())
			if (PlayerUtil.hasPerm(online, permission) && (ignoreBypass || !Settings.Ignore.ENABLED || !SimplePlayerCache.getFor(online).isIgnoring(sender)))
				Remain.sendComponent(online, component);

		Common.logNoPrefix(getPlainMessage());

		if (bungee && Settings.Bungee.ENABLED)
			BungeeUtil.tellBungee(FoBungeeAction.BROADCAST_JSON_WITH_PERMISSION_AS, sender.getName(), permission, toJson(), ignoreBypass);
	}

	/**
	 * Send the message to the channel of that name on the other servers
	 *
	 * @param sender
	 * @param channelName
	 */
	public void sendBungeeChannel(final CommandSender sender, final String channelName) {
		BungeeUtil.tellBungee(FoBungeeAction.CHANNEL, sender.getName(), channelName, toJson(), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.mute"), PlayerUtil.hasPerm(sender, "chatcontrol.bypass.ignore"));
	}
}
