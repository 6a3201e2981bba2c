package org.mimefen.chatcontrol.rules;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.lib.fo.ReflectionUtil;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.collection.StrictMap;
import org.mimefen.chatcontrol.lib.fo.collection.StrictSet;
import org.mimefen.chatcontrol.lib.fo.remain.Remain;
import org.mimefen.chatcontrol.settings.Settings;

/**
 * Represents a Rule that uses extended rule files (chat)
 */
public final class RuleStandard extends Rule {

	/**
	 * The event types to ignore this rule on
	 */
	@Getter
	private StrictSet<RuleType> ignoredEvents;

	/**
	 * Should we ignore names of online players in the message
	 */
	@Getter(value = AccessLevel.PRIVATE)
	private boolean ignoreUsernames;

	/**
	 * The chat ignorer set this rule uses
	 */
	@Getter
	private String ignoredSet;

	/**
	 * The channels to ignore this rule for
	 */
	@Getter
	private StrictList<String> ignoredChannels;

	/**
	 * The handler for formatting the message from this rule
	 */
	@Getter
	private Handler handler;

	/**
	 * Create a new message rule
	 */
	public RuleStandard(final String regex) {
		super(regex);
	}

	/*
	 * Replace usernames online in the message
	 * with an identifier to make sure their names won't get censored
	 */
	@Override
	protected void onPreMatch(final PreCheckedMessage checked) {
		// Either the rule's own flag or its handler's flag enables this. The null check keeps
		// rules without a handler from failing here.
		if (this.ignoreUsernames || this.handler != null && this.handler.isIgnoreUsernames()) {
			final StrictMap<String, String> playerNames = new StrictMap<>();
			int id = 0;

			for (final Player pl : Remain.getOnlinePlayers()) {
				// Online players get "_pid0", "_pid1" and so on in iteration order. The map keeps
				// each identifier's real name so it can be put back after matching.
				final String identifier = "_pid" + id++;

				playerNames.put(identifier, pl.getName());
				// Each replacement works on the already-updated message and is exact and
				// case-sensitive.
				checked.updateMessage(checked.getMessageRaw().replace(pl.getName(), identifier));
			}

			// Set even when nobody is online, leaving an empty map.
			checked.setPlayerNames(playerNames);
		}
	}

	/**
	 * Set this rule to ignore usernames of online players
	 */
	public void setIgnoreUsernames() {
		// May be set only once per rule. A repeated option line fails loading.
		Valid.checkBoolean(!this.ignoreUsernames, "Ignoring usernames already set for: " + toShortString());

		this.ignoreUsernames = true;
	}

	/**
	 * Set the event ignore types
	 *
	 * @param events
	 */
	public void parseIgnoreEvents(final String events) {
		Valid.checkBoolean(this.ignoredEvents == null, "Ignored event already set on: " + toShortString());

		this.ignoredEvents = new StrictSet<>();

		// Values are uppercased and split on "|". If a name is not found, a single trailing "S" is
		// stripped and the lookup is retried, so plural forms are accepted.
		for (String event : events.toUpperCase().split("\\|")) {
			RuleType type = ReflectionUtil.lookupEnumSilent(RuleType.class, event);

			if (type == null && event.endsWith("S"))
				type = ReflectionUtil.lookupEnumSilent(RuleType.class, event.substring(0, event.length() - 1));

			// GLOBAL and PACKET are not valid ignore targets, so they fail like unknown names.
			if (type == RuleType.GLOBAL || type == RuleType.PACKET)
				type = null;

			Valid.checkBoolean(type != null, "Unknown ignore event: " + event + ". Valid: " + StringUtils.join(RuleType.values(), ", "));

			this.ignoredEvents.add(type);
		}
	}

	/**
	 * Parse the channel ignore
	 *
	 * @param line
	 */
	public void parseIgnoredChannels(final String line) {
		Valid.checkBoolean(this.ignoredChannels == null, "Ignored channels already set on: " + toShortString());

		this.ignoredChannels = new StrictList<>(Arrays.asList(line.split("\\|")));
	}

	/**
	 * @param ignoreChatDisplay the rule_set to ignore
	 */
	public void parseIgnoreChatDisplay(final String ignoreChatDisplay) {
		Valid.checkBoolean(this.ignoredSet == null, "Ignore chat displaying already set for: " + toShortString());
		// The set must exist even when the chat ignorer is off. In that case the field stays null
		// and the rule ignores nothing.
		Valid.checkBoolean(Settings.Rules.ChatIgnorer.SETS.containsKey(ignoreChatDisplay), "Chat ignorer set '" + ignoreChatDisplay + "' does not exists for " + toShortString());

		if (Settings.Rules.ChatIgnorer.ENABLED)
			this.ignoredSet = ignoreChatDisplay;
	}

	/**
	 * Sets the handler responsible for handling this message
	 *
	 * @param handler the handler to set
	 */
	public void setHandler(final Handler handler) {
		// Only one handler per rule. A second assignment fails.
		Valid.checkBoolean(this.handler == null, "Handler already set on: " + toShortString());

		this.handler = handler;
	}
}
