/*
 * First step of the rule wizard conversation: it shows the welcome and instructions, stores
 * whatever the player types, which may be a regular expression, under SessionData.WORD in the
 * conversation context, then passes control to OnlyAloneWordPrompt.
 */
package org.mimefen.chatcontrol.rules;

import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.mimefen.chatcontrol.lib.fo.Common;

/**
 * Prompt to determine the word to match
 */
class WhatWordPrompt extends StringPrompt {

	@Override
	public String getPromptText(final ConversationContext context) {
		return Common.colorize(

				"&8" + Common.chatLine(),
				"&6Hello and welcome to the RuleCreator Wizard",
				"&6Let's start adding a new rule.",
				"&6It is possible to use regular expressions.",
				" ",
				"&eType the word you want to block in the chat",
				"&eor type 'quit' to cancel creation.");
	}

	@Override
	public Prompt acceptInput(final ConversationContext context, final String regex) {
		// The input is stored as typed, with no regex check here.
		context.setSessionData(SessionData.WORD, regex);

		// Returning a prompt rather than ending keeps the conversation open for the next question.
		return new OnlyAloneWordPrompt();
	}
}
