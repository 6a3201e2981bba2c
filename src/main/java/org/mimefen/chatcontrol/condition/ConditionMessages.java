package org.mimefen.chatcontrol.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.model.InteractiveChat;
import org.mimefen.chatcontrol.settings.Localization;

/**
 * Conditional join, quit or kick messages: the first entry whose condition the player meets wins
 */
public final class ConditionMessages {

	private final List<Entry> entries = new ArrayList<>();

	/**
	 * @param entries maps with an optional Condition ("permission &lt;perm&gt;" or "first_join"),
	 *                a Message and an optional Bungee_Message
	 */
	public ConditionMessages(final List<?> entries) {
		for (final Object raw : entries) {
			final Map<?, ?> map = (Map<?, ?>) raw;

			this.entries.add(new Entry((String) map.get("Condition"), String.valueOf(map.get("Message")), (String) map.get("Bungee_Message")));
		}
	}

	/**
	 * Return the message of the first entry the player meets, or nothing ("none", "hide")
	 *
	 * @param event the join (or login), quit or kick event, deciding the fallback for "default"
	 * @param player
	 * @return
	 */
	public ConditionMessage get(final Event event, final Player player) {
		for (final Entry entry : entries)
			if (entry.meets(player))
				return new ConditionMessage(entry.message, entry.bungeeMessage != null ? entry.bungeeMessage : resolve(entry.message, event, player));

		return new ConditionMessage("none", "hide");
	}

	/*
	 * The copy for the other servers of a message that has none of its own
	 */
	private static String resolve(final String message, final Event event, final Player player) {
		if ("none".equals(message) || "hide".equals(message))
			return "hide";

		if ("default".equals(message))
			return event instanceof PlayerQuitEvent ? Localization.FALLBACK_QUIT_MSG : event instanceof PlayerKickEvent ? Localization.FALLBACK_KICK_MSG : Localization.FALLBACK_JOIN_MSG;

		return InteractiveChat.isFormat(message) ? InteractiveChat.createComponent("", message, player).toLegacyText() : message;
	}

	/*
	 * One message with its condition
	 */
	private static final class Entry {
		private final String permission;
		private final boolean firstJoin;
		private final String message;
		private final String bungeeMessage;

		private Entry(final String condition, final String message, final String bungeeMessage) {
			this.firstJoin = "first_join".equals(condition);
			this.permission = condition != null && condition.startsWith("permission ") ? condition.substring(11).trim() : null;
			this.message = message;
			this.bungeeMessage = bungeeMessage;

			if (condition != null && !firstJoin && permission == null)
				throw new FoException("Unknown message condition '" + condition + "', use 'permission <perm>' or 'first_join'");
		}

		private boolean meets(final Player player) {
			return firstJoin ? !player.hasPlayedBefore() : permission == null || PlayerUtil.hasPerm(player, permission);
		}
	}
}
