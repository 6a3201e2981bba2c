// Stand-in for the host's API.
package org.bukkit.conversations;

public abstract class ValidatingPrompt implements Prompt {
	@Override
	public Prompt acceptInput(final ConversationContext context, final String input) {
		// Invalid input sends no failure text, unlike Bukkit's.
		return isInputValid(context, input) ? acceptValidatedInput(context, input) : this;
	}

	@Override
	public boolean blocksForInput(final ConversationContext context) {
		return true;
	}

	protected abstract boolean isInputValid(ConversationContext context, String input);

	protected abstract Prompt acceptValidatedInput(ConversationContext context, String input);
}
