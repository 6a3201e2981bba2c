package org.mimefen.chatcontrol.rules;

import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.mimefen.chatcontrol.lib.fo.Common;

/**
 * The last step of the wizard: writes the rule into rules/global.txt, tells the result and ends the conversation
 */
class FinalPrompt implements Prompt {

	@Override
	public String getPromptText(final ConversationContext context) {
		final String word = (String) context.getSessionData(SessionData.WORD);
		final Object handler = context.getSessionData(SessionData.HANDLER);

		// Standing alone: the word matches only as a whole word, not inside other words
		final String regex = Boolean.TRUE.equals(context.getSessionData(SessionData.STANDING_ALONE)) ? "\\b(?:" + word + ")\\b" : word;

		if (handler == null)
			return Common.colorize("&cNo handler given, no rule created.");

		return Common.colorize(RuleCreator.writeSwear(word, regex, handler.toString())
				? "&2Rule created: &fmatch " + regex + "&2, handled as &f" + handler + "&2."
				: "&cA global rule matching '" + regex + "' already exists, no rule created.");
	}

	/**
	 * Needs no answer, so the conversation ends right after the text
	 */
	@Override
	public boolean blocksForInput(final ConversationContext context) {
		return false;
	}

	@Override
	public Prompt acceptInput(final ConversationContext context, final String input) {
		return END_OF_CONVERSATION;
	}
}
