package org.mimefen.chatcontrol.lib.fo;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random values.
 */
public final class RandomUtil {

	private RandomUtil() {
	}

	/**
	 * @param bound
	 * @return a random int from 0 (inclusive) to bound (exclusive)
	 */
	public static int nextInt(final int bound) {
		return ThreadLocalRandom.current().nextInt(bound);
	}

	/**
	 * @param items
	 * @return a random one of the items
	 */
	@SafeVarargs
	public static <T> T nextItem(final T... items) {
		return items[nextInt(items.length)];
	}
}
