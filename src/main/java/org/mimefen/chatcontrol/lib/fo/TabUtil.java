package org.mimefen.chatcontrol.lib.fo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab completion.
 */
public final class TabUtil {

	private TabUtil() {
	}

	/**
	 * @param partial the argument typed so far
	 * @param suggestions
	 * @return the suggestions starting with the partial argument, ignoring case
	 */
	public static List<String> complete(final String partial, final Iterable<String> suggestions) {
		final List<String> result = new ArrayList<>();

		for (final String suggestion : suggestions)
			if (suggestion.toLowerCase().startsWith(partial.toLowerCase()))
				result.add(suggestion);

		return result;
	}
}
