package org.mimefen.chatcontrol.lib.fo;

import org.bukkit.Bukkit;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;

/**
 * Checks that throw {@link FoException} when they fail, and list lookups.
 */
public final class Valid {

	private Valid() {
	}

	/**
	 * Throw with the message unless the expression is true
	 *
	 * @param expression
	 * @param falseMessage
	 */
	public static void checkBoolean(final boolean expression, final String falseMessage) {
		if (!expression)
			throw new FoException(falseMessage);
	}

	/**
	 * Throw with the message if the object is null
	 *
	 * @param object
	 * @param message
	 */
	public static void checkNotNull(final Object object, final String message) {
		checkBoolean(object != null, message);
	}

	/**
	 * Throw with the message unless called on the server main thread
	 *
	 * @param message
	 */
	public static void checkSync(final String message) {
		checkBoolean(Bukkit.isPrimaryThread(), message);
	}

	/**
	 * @param element
	 * @param list
	 * @return true if the list has the element, ignoring case and one leading slash on either side
	 *         (command labels keep their slash, alias lists may not have it)
	 */
	public static boolean isInList(final String element, final Iterable<String> list) {
		for (final String entry : list)
			if (entry.replaceFirst("^/", "").equalsIgnoreCase(element.replaceFirst("^/", "")))
				return true;

		return false;
	}

	/**
	 * @param element
	 * @param list
	 * @return true if the element contains any list entry, ignoring case
	 */
	public static boolean isInListContains(final String element, final Iterable<String> list) {
		for (final String entry : list)
			if (element.toLowerCase().contains(entry.toLowerCase()))
				return true;

		return false;
	}

	/**
	 * @param element
	 * @param list
	 * @return true if the element starts with any list entry, ignoring case
	 */
	public static boolean isInListStartsWith(final String element, final Iterable<String> list) {
		for (final String entry : list)
			if (element.toLowerCase().startsWith(entry.toLowerCase()))
				return true;

		return false;
	}
}
