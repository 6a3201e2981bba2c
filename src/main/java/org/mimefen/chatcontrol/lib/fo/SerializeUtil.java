package org.mimefen.chatcontrol.lib.fo;

import org.bukkit.Location;

/**
 * Turns objects into strings for storage and comparison.
 */
public final class SerializeUtil {

	private SerializeUtil() {
	}

	/**
	 * @param loc
	 * @return the world and block coordinates; equal for the same block
	 */
	public static String serializeLoc(final Location loc) {
		return Common.shortLocation(loc);
	}
}
