/*
 * Drops console log records that are blank or match a configured filter entry, copying matched
 * ones to logs/console.log when logging is on; all others pass.
 */
package org.mimefen.chatcontrol.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.FileUtil;
import org.mimefen.chatcontrol.settings.Settings;

public class FilterLegacy implements Filter {

	@Override
	public boolean isLoggable(final LogRecord record) {
		String msg = record.getMessage();

		if (msg == null || msg.isEmpty())
			return false;

		msg = Common.stripColors(msg);

		// An entry matches by whole text ignoring case, by case-insensitive substring, or as a
		// regular expression.
		for (final String ignored : Settings.Console.FILTER_MESSAGES)
			if (msg.equalsIgnoreCase(ignored) || msg.toLowerCase().contains(ignored.toLowerCase()) || Common.regExMatch(ignored, msg)) {
				if (Settings.Console.LOG)
					FileUtil.writeFormatted("logs/console.log", null, msg);

				return false;
			}

		return true;
	}
}
