// Stand-in for the host's API.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
	@Override
	public boolean blocksForInput(final ConversationContext context) {
		return true;
	}
}
