package org.mimefen.chatcontrol.rules;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.conversations.ConversationAbandonedListener;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.entity.Player;
import org.mimefen.chatcontrol.ChatControl;
import org.mimefen.chatcontrol.api.RuleType;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.FileUtil;
import org.mimefen.chatcontrol.lib.fo.TimeUtil;

/**
 * Handles Rule wizard creation using an integrated ingame tool
 */
public class RuleCreator implements ConversationAbandonedListener {

	/**
	 * The factory
	 */
	private final ConversationFactory conversationFactory = new ConversationFactory(ChatControl.getInstance())
			.withModality(true)
			.withFirstPrompt(new WhatWordPrompt())
			.withEscapeSequence("quit")
			.withLocalEcho(false)
			.addConversationAbandonedListener(this);

	/**
	 * Start a new conversation session
	 *
	 * @param player
	 * @param handler
	 */
	public void start(final Player player, final String handler) {
		// The factory is shared by every session, so its initial data is replaced right before
		// each build and the new conversation starts with this caller's handler.
		final Map<Object, Object> map = new HashMap<>();

		map.put(SessionData.HANDLER, handler);

		this.conversationFactory.withInitialSessionData(map);
		this.conversationFactory.buildConversation(player).begin();
	}

	/*
	 * Called when the conversation ends
	 */
	@Override
	public void conversationAbandoned(final ConversationAbandonedEvent e) {
		// Typing the "quit" escape sequence counts as an abandonment in Bukkit, so only a prompt
		// chain that runs to its end reports a graceful exit.
		final String message = e.gracefulExit() ? "&7RuleCreator exited &2gracefully&7." : "&7RuleCreator has been &cabandoned&7. No rule created.";

		e.getContext().getForWhom().sendRawMessage(Common.colorize(message));
	}

	/**
	 * Creates the rule
	 *
	 * @param plainWord
	 * @param regex
	 * @param handlerGroup
	 * @return
	 */
	public static boolean writeSwear(final String plainWord, final String regex, final String handlerGroup) {
		// The plain word goes only into the comment line. The regex is written separately as the
		// match line.
		final String header = "# NOTICE: Created using a command at " + TimeUtil.getFormattedDate() + "\n" +
				"# Blocks '" + plainWord + "'";

		return writeRule(regex, handlerGroup, header);
	}

	/**
	 * Writes the rule into the global rules file and reloads the rules
	 *
	 * @param regex
	 * @param handlerGroup
	 * @param header
	 * @return
	 */
	public static boolean writeRule(final String regex, final String handlerGroup, final String header) {
		final ChatCeaser logic = ChatCeaser.getInstance();

		// A regex already present among the global rules is rejected: nothing is written and false
		// is returned.
		if (logic.isRuleAdded(RuleType.GLOBAL, regex))
			return false;

		// The leading newline keeps a blank line between this block and the rule before it.
		FileUtil.write("rules/" + RuleType.GLOBAL.getFileName(),
				"\n",
				header,
				"match " + regex,
				"handle as " + handlerGroup);

		// Rules are reloaded only after the write, so the new rule applies at once.
		logic.load();

		return true;
	}
}
