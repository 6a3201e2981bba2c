package org.mimefen.chatcontrol.rules;

/**
 * Keys into the conversation's session data. HANDLER is seeded when the wizard starts, and WORD is
 * filled by the first prompt.
 */
enum SessionData {

	/**
	 * The word to match
	 */
	WORD,

	/**
	 * Do we only match single words
	 */
	STANDING_ALONE,

	/**
	 * The group to assign the rule to
	 */
	HANDLER
}
