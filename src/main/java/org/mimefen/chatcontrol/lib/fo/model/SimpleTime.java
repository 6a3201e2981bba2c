package org.mimefen.chatcontrol.lib.fo.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;

/**
 * A time span read from a setting such as "10 seconds", "90 days" or "1 hour 30 minutes".
 */
public final class SimpleTime {

	private static final Pattern PART = Pattern.compile("(\\d+)\\s*([a-z]*)");

	/**
	 * The text as written
	 */
	private final String raw;

	private final long seconds;

	private SimpleTime(final String raw, final long seconds) {
		this.raw = raw;
		this.seconds = seconds;
	}

	/**
	 * Parse a time: numbers each followed by a unit (second, minute, hour, day, week, month,
	 * year, in full or shortened, "mo" for months); a bare number is seconds; "none" is zero.
	 */
	public static SimpleTime from(final String time) {
		final String text = time.trim().toLowerCase();
		long seconds = 0;

		if (!"none".equals(text)) {
			final Matcher matcher = PART.matcher(text);
			int end = 0;

			while (matcher.find() && text.substring(end, matcher.start()).trim().isEmpty()) {
				seconds += Long.parseLong(matcher.group(1)) * unitSeconds(matcher.group(2), time);
				end = matcher.end();
			}

			if (end == 0 || !text.substring(end).trim().isEmpty())
				throw new FoException("Invalid time '" + time + "', write for example '10 seconds' or '2 hours'");
		}

		return new SimpleTime(time, seconds);
	}

	/*
	 * Seconds in one unit, the empty unit being seconds
	 */
	private static long unitSeconds(final String unit, final String time) {
		if (unit.startsWith("mo"))
			return 30 * 86_400;

		switch (unit.isEmpty() ? 's' : unit.charAt(0)) {
			case 's':
				return 1;
			case 'm':
				return 60;
			case 'h':
				return 3_600;
			case 'd':
				return 86_400;
			case 'w':
				return 7 * 86_400;
			case 'y':
				return 365 * 86_400;
			default:
				throw new FoException("Unknown time unit '" + unit + "' in '" + time + "'");
		}
	}

	/**
	 * @return the time in game ticks, 20 a second
	 */
	public int getTimeTicks() {
		return (int) (this.seconds * 20);
	}

	/**
	 * @return the time as written, such as "2 hours"
	 */
	@Override
	public String toString() {
		return this.raw;
	}
}
