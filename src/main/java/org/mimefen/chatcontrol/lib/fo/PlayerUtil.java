package org.mimefen.chatcontrol.lib.fo;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permissible;

/**
 * Player helpers.
 */
public final class PlayerUtil {

	private PlayerUtil() {
	}

	/**
	 * @param who
	 * @param permission
	 * @return true if who has the permission
	 */
	public static boolean hasPerm(final Permissible who, final String permission) {
		return who.hasPermission(permission);
	}

	/**
	 * @param player
	 * @return true if a vanish plug-in has set the player's "vanished" metadata to true
	 */
	public static boolean isVanished(final Player player) {
		for (final MetadataValue value : player.getMetadata("vanished"))
			if (value.asBoolean())
				return true;

		return false;
	}

	/**
	 * @param target
	 * @param viewer
	 * @return true if the target is vanished and is not the viewer
	 */
	public static boolean isVanished(final Player target, final Player viewer) {
		return !target.equals(viewer) && isVanished(target);
	}

	/**
	 * Look up the offline player off the main thread, then give it to the callback on the main thread
	 *
	 * @param name
	 * @param callback
	 */
	public static void lookupOfflinePlayerAsync(final String name, final Consumer<OfflinePlayer> callback) {
		Common.runAsync(() -> {
			final OfflinePlayer player = Bukkit.getOfflinePlayer(name);

			Common.runLater(() -> callback.accept(player));
		});
	}
}
