package org.mimefen.chatcontrol.lib.fo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.lib.fo.bungee.FoBungeeAction;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;

/**
 * Sends messages to the proxy over the plug-in messaging channel.
 */
public final class BungeeUtil {

	/**
	 * The plug-in messaging channel
	 */
	public static final String CHANNEL = "chatcontrol:bungee";

	private BungeeUtil() {
	}

	/**
	 * Send the action and its fields, in order, to the proxy. A player is written as its name,
	 * booleans as "true"/"false" and null as "".
	 *
	 * @param action
	 * @param data the fields, matching the action's types
	 */
	public static void tellBungee(final FoBungeeAction action, final Object... data) {
		final Class<?>[] types = action.getContent();
		Valid.checkBoolean(data.length == types.length, action + " takes " + types.length + " fields, got " + data.length);

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		try {
			out.writeUTF(action.name());

			for (int i = 0; i < data.length; i++) {
				final Object field = data[i] instanceof Player ? ((Player) data[i]).getName() : data[i];

				Valid.checkBoolean(field == null || types[i].isInstance(field), action + " field " + i + " must be " + types[i].getSimpleName() + ", got " + field);
				out.writeUTF(field == null ? "" : String.valueOf(field));
			}
		} catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}

		Bukkit.getServer().sendPluginMessage(SimplePlugin.getInstance(), CHANNEL, bytes.toByteArray());
	}
}
