// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.Arrays;

import org.apache.commons.lang.BooleanUtils;

public abstract class BooleanPrompt extends ValidatingPrompt {
	@Override
	protected boolean isInputValid(final ConversationContext context, final String input) {
		return Arrays.asList("true", "false", "on", "off", "yes", "no", "y", "n", "1", "0", "right", "wrong", "correct", "incorrect", "valid", "invalid")
				.contains(input.toLowerCase());
	}

	@Override
	protected Prompt acceptValidatedInput(final ConversationContext context, final String input) {
		return acceptValidatedInput(context, BooleanUtils.toBoolean(input) || Arrays.asList("y", "1", "right", "correct", "valid").contains(input.toLowerCase()));
	}

	protected abstract Prompt acceptValidatedInput(ConversationContext context, boolean input);
}
