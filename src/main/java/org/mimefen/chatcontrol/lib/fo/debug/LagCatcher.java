package org.mimefen.chatcontrol.lib.fo.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mimefen.chatcontrol.lib.fo.Common;

/**
 * Measures how long named sections take and logs those over the limit.
 */
public final class LagCatcher {

	/**
	 * Sections taking longer than this many milliseconds are logged
	 */
	private static final long LIMIT_MS = 100;

	private static final Map<String, Long> started = new ConcurrentHashMap<>();

	private LagCatcher() {
	}

	/**
	 * Start (or restart) timing the section
	 *
	 * @param section
	 */
	public static void start(final String section) {
		started.put(section, System.nanoTime());
	}

	/**
	 * Stop timing the section, logging it if it was over the limit
	 *
	 * @param section
	 */
	public static void end(final String section) {
		end(section, false);
	}

	/**
	 * Stop timing the section, logging it if it was over the limit or always when forced
	 *
	 * @param section
	 * @param force
	 */
	public static void end(final String section, final boolean force) {
		final Long start = started.remove(section);

		if (start != null) {
			final double ms = (System.nanoTime() - start) / 1_000_000D;

			if (force || ms > LIMIT_MS)
				Common.log(section + " took " + String.format("%.2f", ms) + " ms");
		}
	}
}
