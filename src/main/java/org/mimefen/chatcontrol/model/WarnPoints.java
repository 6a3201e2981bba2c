package org.mimefen.chatcontrol.model;

import java.util.List;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.SimplePlayerCache;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.model.Variables;
import org.mimefen.chatcontrol.settings.Settings;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Warning points per warn set; reaching a threshold of a set runs its actions once
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class WarnPoints {

	@Getter
	private static final WarnPoints instance = new WarnPoints();

	/**
	 * What giving points did
	 */
	public enum WarnResult {
		/** No threshold was reached */
		FAIL,
		/** A threshold was reached and its actions ran, the player was already warned */
		WARNED
	}

	/**
	 * Add points to the player's set and run the actions of each threshold reached by them
	 *
	 * @param player
	 * @param warnSet
	 * @param amount rounded to whole points
	 * @return
	 */
	public synchronized WarnResult givePoints(final Player player, final String warnSet, final double amount) {
		final SimplePlayerCache cache = SimplePlayerCache.getFor(player);
		final int before = cache.getAllPoints().getOrDefault(warnSet, 0);
		final int after = before + (int) Math.round(amount);
		final TreeMap<Integer, List<String>> thresholds = Settings.Points.SETS.get(warnSet);
		WarnResult result = WarnResult.FAIL;

		cache.setPoints(warnSet, after);

		if (thresholds != null)
			for (final List<String> actions : thresholds.subMap(before, false, after, true).values()) {
				for (final String action : actions)
					if (action.startsWith("warn "))
						Common.tell(player, Variables.replace(action.substring(5), player));
					else
						Common.runLater(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), action.replace("{player}", player.getName())));

				result = WarnResult.WARNED;
			}

		return result;
	}

	/**
	 * @param result nullable
	 * @return false if the player was already warned by the points
	 */
	public static boolean canSendAnotherMessage(final WarnResult result) {
		return result != WarnResult.WARNED;
	}
}
