package org.mimefen.chatcontrol.rules;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.bukkit.GameMode;
import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * The operators shared by rules and handlers, each set by one line of a rules file
 */
@Getter
public abstract class BasicOperators {

	/**
	 * Players with this permission are not checked
	 */
	private String bypassPerm;

	/**
	 * Players in these game modes are not checked
	 */
	private List<GameMode> ignoredGamemodes;

	/**
	 * The money to take from the player
	 */
	private Double fine;

	/**
	 * The warn set and the points to give
	 */
	private Map.Entry<String, Double> points;

	/**
	 * Each match is replaced by one of these, picked at random
	 */
	private String[] replacements;

	/**
	 * The whole message is replaced by one of these, picked at random
	 */
	private List<String> rewrites;

	/**
	 * Console commands to run, {player} is replaced
	 */
	private String[] commandsToExecute;

	/**
	 * The message told to the player
	 */
	private String warnMessage;

	/**
	 * Cancel the message?
	 */
	private boolean cancelling;

	/**
	 * Write the message to logs/rules.log?
	 */
	private boolean logged;

	/**
	 * Applies one operator line, returns false when the line is none of these operators
	 *
	 * @param line
	 * @return
	 */
	final boolean parseOperator(final String line) {
		String v;

		if ((v = value(line, "bypass perm")) != null) {
			check(bypassPerm, "Bypass permission");
			bypassPerm = v;

		} else if ((v = value(line, "ignore gamemode")) != null) {
			check(ignoredGamemodes, "Ignored gamemodes");
			ignoredGamemodes = new ArrayList<>();

			for (final String mode : v.split("\\|"))
				ignoredGamemodes.add(GameMode.valueOf(mode.trim().toUpperCase()));

		} else if ((v = value(line, "then fine")) != null) {
			check(fine, "Fine");
			fine = Double.parseDouble(v);

		} else if ((v = value(line, "then points")) != null) {
			check(points, "Points");
			final String[] parts = v.split(" ");

			Valid.checkBoolean(parts.length == 2, "Usage: then points <warn set> <amount>");
			points = new SimpleEntry<>(parts[0], Double.parseDouble(parts[1]));

		} else if ((v = value(line, "then replace")) != null) {
			check(replacements, "Replace");
			replacements = v.split("\\|");

		} else if ((v = value(line, "then rewrite")) != null) {
			check(rewrites, "Rewrite");
			rewrites = Arrays.asList(v.split("\\|"));

		} else if ((v = value(line, "then console")) != null) {
			check(commandsToExecute, "Console commands");
			commandsToExecute = v.split("\\|");

		} else if ((v = value(line, "then warn")) != null) {
			check(warnMessage, "Warn message");
			warnMessage = v;

		} else if (line.equals("then deny")) {
			Valid.checkBoolean(!cancelling, "Deny already set on: " + this);
			cancelling = true;

		} else if (line.equals("then log")) {
			Valid.checkBoolean(!logged, "Log already set on: " + this);
			logged = true;

		} else
			return false;

		return true;
	}

	private void check(final Object field, final String name) {
		Valid.checkBoolean(field == null, name + " already set on: " + this);
	}

	/**
	 * Returns the text after the keyword, "" for the bare keyword, or null if the line has another keyword
	 *
	 * @param line
	 * @param keyword
	 * @return
	 */
	static String value(final String line, final String keyword) {
		return line.equals(keyword) ? "" : line.startsWith(keyword + " ") ? line.substring(keyword.length() + 1).trim() : null;
	}
}
