package org.mimefen.chatcontrol.model;

import org.bukkit.command.CommandSender;
import org.mimefen.chatcontrol.lib.fo.PlayerUtil;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * A setting whose value may differ per group: a sender belongs to a group from the Groups
 * section of settings.yml by the permission chatcontrol.group.&lt;name&gt;
 *
 * @param <T> the value type
 */
public final class PlayerGroup<T> {

	/**
	 * The settings that groups can override
	 */
	public enum Type {
		MAX_READ_CHANNELS,
		CHAT_FORMAT,
		GLOBAL_CHAT_FORMAT,
		MESSAGE_DELAY,
		COMMAND_DELAY,
		JOIN_CHAT_DELAY,
		JOIN_COMMAND_DELAY
	}

	private final Type type;
	private final T defaultValue;

	public PlayerGroup(final Type type, final T defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	/**
	 * Return the value of the first group the sender belongs to that sets it, or the default
	 *
	 * @param sender
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T getFor(final CommandSender sender) {
		for (final String group : Settings.Groups.getNames())
			if (PlayerUtil.hasPerm(sender, "chatcontrol.group." + group)) {
				final Object value = Settings.Groups.getValue(group, type);

				if (value != null)
					return (T) value;
			}

		return defaultValue;
	}
}
