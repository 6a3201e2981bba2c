package org.mimefen.chatcontrol.rules;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mimefen.chatcontrol.lib.fo.ChatUtil;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.StrictMap;
import org.mimefen.chatcontrol.lib.fo.debug.Debugger;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * Represents a rule
 */
public abstract class Rule extends BasicOperators {

	/**
	 * The regex pattern (not name) of this filter
	 */
	private final Pattern pattern;

	/**
	 * The id of this filter, "UNSET" until set
	 */
	private String id = "UNSET";

	/**
	 * The optional pattern whose matches are removed
	 * from the message before matching.
	 *
	 * Defaults to null
	 */
	private Pattern ignoredMessage;

	/**
	 * Strings to strip before matching pattern
	 */
	private String stripBefore;

	/**
	 * Strings to replace before matching pattern
	 */
	private String[] replaceBefore;

	/**
	 * Rewrite (if present) this message to this text for the given worlds
	 */
	private HashMap<String, String> rewritePerWorld;

	/**
	 * Print information about this rule on top of what the rule does?
	 * We exclude rules from verbose to prevent spam in console.
	 *
	 * True by default
	 */
	private boolean verbose = true;

	/**
	 * Creates a new filter
	 *
	 * @param match
	 */
	protected Rule(final String match) {
		this.pattern = Common.compilePattern(match);

		// A null pattern is rejected here, so getMatch and compileMatcher can rely on it being
		// set.
		Valid.checkNotNull(pattern, "Failed to compile regex from " + match);
	}

	/**
	 * Prepares the message (strip, replace, ignored parts, diacritics)
	 * and compiles this rule's matcher on it
	 *
	 * @param message
	 * @return
	 */
	public final PreCheckedMessage matcher(String message) {
		Valid.checkNotNull(message, "Report / msg = null");

		final PreCheckedMessage prechecked = new PreCheckedMessage(message);
		// Overrides see the message before any strip, replace, ignore or diacritic step, and their
		// changes feed into those steps.
		this.onPreMatch(prechecked);

		// Strip before matching
		if (this.stripBefore != null)
			prechecked.updateMessage(Common.compileMatcher(this.stripBefore, prechecked.getMessageRaw()).replaceAll(""));

		// Replace before matching
		if (this.replaceBefore != null)
			prechecked.updateMessage(Common.compileMatcher(this.replaceBefore[0], prechecked.getMessageRaw()).replaceAll(this.replaceBefore[1]));

		// Automatically remove ignored messages from the synced string
		final Matcher ignoreMatch = this.ignoredMessage != null ? this.ignoredMessage.matcher(prechecked.getMessageRaw()) : null;

		// The ignore pattern runs on the text after strip and replace, so it must be written for
		// that altered text. replaceAll resets the matcher, so every match is removed, not just
		// those after the last find.
		if (ignoreMatch != null && Common.regExMatch(ignoreMatch)) {
			Debugger.debug("rules", "&fIGNORE&c:&r " + this.ignoredMessage + ", message '" + prechecked.getMessageRaw() + "' ignored");

			prechecked.updateMessage(ignoreMatch.replaceAll(""));
		}

		// Replace diacritic characters in the message, if enabled
		if (Settings.REPLACE_DIACRITIC)
			prechecked.updateMessage(ChatUtil.replaceDiacritic(prechecked.getMessageRaw()));

		// Compile the matcher on the final message
		prechecked.compileMatcher();

		// The matcher is compiled last so it sees the fully prepared message. Callers must use the
		// returned object, since getMatcher throws before compileMatcher.
		return prechecked;
	}

	/**
	 * A method that gets called at the beginning of {@link #matcher(String)}
	 * clients wishing to do additional manipulation may override.
	 *
	 * @param checked
	 */
	protected void onPreMatch(final PreCheckedMessage checked) {
	}

	/**
	 * Class managing safe to handle strings
	 * that will be matched by {@link #matcher(String)}
	 */
	public final class PreCheckedMessage {

		/**
		 * The message in the report or message field
		 *
		 * This can be changed by {@link #onPreMatch(PreCheckedMessage)}
		 */
		private String message;

		/**
		 * The matcher used to verify this message,
		 * initially null and set in {@link #compileMatcher()}
		 */
		private Matcher matcher;

		/**
		 * Player codes mapped to player names in the report / message
		 */
		private StrictMap<String, String> playerNames;

		/**
		 * @param message
		 */
		public PreCheckedMessage(final String message) {
			this.message = message;
		}

		/**
		 * Compile the matcher with the given message, can be changed with updateMessage
		 */
		public void compileMatcher() {
			// Binds to the current message only. A later updateMessage does not affect this
			// matcher until it is compiled again.
			this.matcher = Common.compileMatcher(pattern, message);
		}

		/**
		 * Update the message with new text
		 */
		protected void updateMessage(final String message) {
			this.message = message;
		}

		/**
		 * Returns the matcher for this message
		 *
		 * @return
		 */
		public Matcher getMatcher() {
			Valid.checkNotNull(matcher, "Forgot to set matcher!");

			return matcher;
		}

		/**
		 * Return the raw message
		 *
		 * @return
		 */
		public String getMessageRaw() {
			return message;
		}

		/**
		 * Return the message with player codes replaced back to
		 * player names
		 *
		 * @return
		 */
		public String getMessageReplaced() {
			String copy = message;

			// With no player names set, the message is returned unchanged. Each code is replaced
			// everywhere it occurs, e.g. a code mapped to a name turns every copy of that code
			// into the name.
			if (playerNames != null)
				for (final Map.Entry<String, String> e : playerNames.entrySet()) {
					final String playerId = e.getKey();
					final String playerName = e.getValue();

					copy = copy.replace(playerId, playerName);
				}

			return copy;
		}

		/**
		 * Sets the player names that are detected in this message
		 *
		 * @param playerNames
		 */
		protected void setPlayerNames(final StrictMap<String, String> playerNames) {
			this.playerNames = playerNames;
		}
	}

	/**
	 * Return the pattern used to check the sync message for triggers
	 *
	 * @return
	 */
	public final String getMatch() {
		return this.pattern.pattern();
	}

	/**
	 * Return the id of this rule
	 *
	 * @return
	 */
	public final String getId() {
		return this.id;
	}

	/**
	 * Sets the ID of this rule
	 *
	 * @param id
	 */
	public final void setId(final String id) {
		// The id can be set once. The check compares against "UNSET", so it stays settable while
		// it holds that value.
		Valid.checkBoolean(this.id.equals("UNSET"), "ID already set on: " + this);

		this.id = id;
	}

	/**
	 * Sets the regex whose matches are removed from the message before matching
	 *
	 * @param ignoredMessage
	 */
	public final void setIgnoredMessage(final String ignoredMessage) {
		// Like the other setters, this may be called only once per rule.
		Valid.checkBoolean(this.ignoredMessage == null, "Ignored message already set on: " + this);

		this.ignoredMessage = Common.compilePattern(ignoredMessage);
	}

	/**
	 * Sets the regex strip pattern to apply before matching
	 *
	 * @param match
	 */
	public final void setStripBefore(final String match) {
		Valid.checkBoolean(this.stripBefore == null, "Strip before already set on: " + this);

		this.stripBefore = match;
	}

	/**
	 * Sets the regex replace pattern before matching
	 * This is double, first the regex then the replacement, separated by ' with '
	 *
	 * @param line
	 */
	public final void parseReplaceBefore(final String line) {
		// Exactly one " with " is required. For example, "a+ with b" gives ["a+", "b"]. Because
		// split drops trailing empty strings, "x with " gives ["x"] and is rejected, so the
		// replacement cannot be empty.
		final String[] parts = line.split(" with ");
		Valid.checkBoolean(parts.length == 2, "Malformed replace - must specify regex and a replacement in format: replace <regex> with <replacement>");
		Valid.checkBoolean(replaceBefore == null, "Replace before already set on " + this);

		this.replaceBefore = parts;
	}

	/**
	 * Adds a rewrite per world, the line being the world followed by the message
	 *
	 * @param line
	 */
	public final void addRewriteIn(final String line) {
		// The map is created lazily, so getRewritePerWorld returns null until the first call.
		if (rewritePerWorld == null)
			rewritePerWorld = new HashMap<>();

		final String[] parts = line.split(" ");

		Valid.checkBoolean(parts.length > 1, "Malformed rule then rewritein, please specify world and message! If you want to hide rule, set the message to 'none'. Example: then rewritein hardcore &cCommand disabled in Hardcore world.");
		Valid.checkBoolean(!rewritePerWorld.containsKey(parts[0]), "Rewrite already set in world: " + parts[0] + " to: " + rewritePerWorld.get(parts[0]) + " on: " + this);

		// The first word is the world and the rest is the message, inner spaces kept. For example,
		// "hardcore &cCommand disabled" maps "hardcore" to "&cCommand disabled".
		rewritePerWorld.put(parts[0], line.substring(parts[0].length() + 1));
	}

	/**
	 * Returns all worlds we have to rewrite in
	 *
	 * @return
	 */
	public final HashMap<String, String> getRewritePerWorld() {
		// Returns the live map, not a copy, or null if no rewrite was added.
		return rewritePerWorld;
	}

	/**
	 * Returns whether this rule is shown in verbose output
	 *
	 * @return
	 */
	public final boolean verbose() {
		return verbose;
	}

	/**
	 * Sets show in verbose message to false
	 */
	public final void setNoVerbose() {
		// May be called only once; a second call fails.
		Valid.checkBoolean(this.verbose, "Rule already being ignored from verbose: " + this);
		this.verbose = false;
	}

	/**
	 * Return detailed info about this rule
	 */
	@Override
	public String toString() {
		// The boolean fields are printed only when true, and the optional fields only when
		// non-null.
		return Common.stripColors("Rule{\n" +

				(this.id != null ? "    Id = " + id + "\n" : "") +
				"    Match = '" + this.pattern + "',\n" +

				(this.stripBefore != null ? "    Strip Before Match = '" + this.stripBefore + "',\n" : "") +
				(this.getBypassPerm() != null ? "    Bypass With Perm = '" + this.getBypassPerm() + "',\n" : "") +

				(this.ignoredMessage != null ? "    Ignore Message = '" + this.ignoredMessage + "',\n" : "") +
				(this.getIgnoredGamemodes() != null ? "    Ignore Gamemodes = '" + StringUtils.join(this.getIgnoredGamemodes(), ", ") + "',\n" : "") +
				(this.getFine() != null ? "    Then Fine: " + this.getFine() + "\n" : "") +
				(this.getPoints() != null ? "    Then Points: " + this.getPoints() + "\n" : "") +

				(this.getReplacements() != null ? "    Replace With = '" + StringUtils.join(this.getReplacements(), ",") + "',\n" : "") +
				(this.getRewrites() != null ? "    Rewrite = '" + this.getRewrites() + "',\n" : "") +
				(this.getCommandsToExecute() != null ? "    Execute Command = '" + StringUtils.join(this.getCommandsToExecute(), ",") + "',\n" : "") +
				(this.getWarnMessage() != null ? "    Warn Message = '" + this.getWarnMessage() + "',\n" : "") +

				(this.isCancelling() ? "    Deny = " + this.isCancelling() + "\n" : "") +
				(this.isLogged() ? "    Log = " + this.isLogged() + "\n" : "") +

				"}");
	}

	/**
	 * Return short info about this rule
	 */
	public final String toShortString() {
		return "Rule {" + (this.id != null ? "ID=" + this.id + "," : "") + "Match='" + this.pattern + "'}";
	}
}
