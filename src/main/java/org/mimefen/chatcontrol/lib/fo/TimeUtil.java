package org.mimefen.chatcontrol.lib.fo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers.
 */
public final class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * @return the current epoch time in seconds
	 */
	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * @return the current date and time as dd.MM.yyyy HH:mm:ss
	 */
	public static String getFormattedDate() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
