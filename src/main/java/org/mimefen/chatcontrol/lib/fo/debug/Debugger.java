package org.mimefen.chatcontrol.lib.fo.debug;

import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * Prints debug messages for the sections listed in the Debug setting ("*" = all).
 */
public final class Debugger {

	private Debugger() {
	}

	/**
	 * Log the messages if the section is debugged
	 *
	 * @param section
	 * @param messages
	 */
	public static void debug(final String section, final String... messages) {
		if (isDebugged(section))
			for (final String message : messages)
				Common.log("[" + section + "] " + message);
	}

	/**
	 * @param section
	 * @return true if the section is in the Debug setting, or it has "*"
	 */
	public static boolean isDebugged(final String section) {
		return Settings.DEBUG.contains(section) || Settings.DEBUG.contains("*");
	}
}
