// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class Conversation {
	private final Prompt firstPrompt;
	private final ConversationContext context;
	private Prompt currentPrompt;
	private boolean abandoned;
	boolean modal = true, localEchoEnabled = true;
	String escapeSequence;
	final List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();

	public Conversation(final Plugin plugin, final Conversable forWhom, final Prompt firstPrompt, final Map<Object, Object> initialSessionData) {
		this.firstPrompt = firstPrompt;
		this.context = new ConversationContext(plugin, forWhom, initialSessionData);
	}

	public boolean isModal() {
		return modal;
	}

	public ConversationContext getContext() {
		return context;
	}

	public void begin() {
		if (currentPrompt == null) {
			abandoned = false;
			currentPrompt = firstPrompt;
			context.getForWhom().beginConversation(this);
		}
	}

	public void acceptInput(final String input) {
		if (currentPrompt == null)
			return;
		if (localEchoEnabled)
			context.getForWhom().sendRawMessage(input);
		if (input.equals(escapeSequence)) {
			abandon(new ConversationAbandonedEvent(this, true));
			return;
		}
		currentPrompt = currentPrompt.acceptInput(context, input);
		outputNextPrompt();
	}

	public synchronized void abandon(final ConversationAbandonedEvent details) {
		if (!abandoned) {
			abandoned = true;
			currentPrompt = null;
			context.getForWhom().abandonConversation(this);
			for (final ConversationAbandonedListener listener : abandonedListeners)
				listener.conversationAbandoned(details);
		}
	}

	public void outputNextPrompt() {
		if (currentPrompt == null)
			abandon(new ConversationAbandonedEvent(this));
		else {
			// Prompt text and echoed input are sent without the prefix that Bukkit's conversation
			// prepends.
			context.getForWhom().sendRawMessage(currentPrompt.getPromptText(context));
			if (!currentPrompt.blocksForInput(context)) {
				currentPrompt = currentPrompt.acceptInput(context, null);
				outputNextPrompt();
			}
		}
	}
}
