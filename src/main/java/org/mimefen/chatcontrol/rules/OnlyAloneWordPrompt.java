/*
 * Runs the yes/no conversation step asking whether the word held in session data should also be
 * caught inside longer text, then continues to FinalPrompt.
 */
package org.mimefen.chatcontrol.rules;

import org.bukkit.conversations.BooleanPrompt;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.mimefen.chatcontrol.lib.fo.Common;

/**
 * Asks the user whether the word should also be blocked
 * when it is surrounded by other characters
 */
class OnlyAloneWordPrompt extends BooleanPrompt {

	@Override
	public String getPromptText(final ConversationContext context) {
		// Shows the word from SessionData.WORD twice: plain, then wrapped as 'a<word>bla' to
		// illustrate an embedded match.
		return Common.colorize(
				"&8" + Common.chatLine(),
				"&8&lSTEP II: &r&6The following word will be detected and blocked: ",
				"&7'&f" + context.getSessionData(SessionData.WORD) + "&7'",
				" ",
				"&6Block the word if it's surrounded by other characters?",
				"&eExample: &7'&fa" + context.getSessionData(SessionData.WORD) + "bla&7'",
				" ",
				"&6While this makes filter more powerful, it can increase false catches, e.g. blocking 'Scunthorpe' (a town) because of 'cunt'.",
				" ",
				"&6Type 'yes' or 'no', or 'quit' to cancel creation.");
	}

	@Override
	protected Prompt acceptValidatedInput(final ConversationContext context, final boolean answer) {
		// Stored inverted: answering yes saves STANDING_ALONE as false, so the word also counts
		// inside other characters; no saves true.
		context.setSessionData(SessionData.STANDING_ALONE, !answer);

		return new FinalPrompt();
	}
}
