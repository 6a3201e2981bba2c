// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
	protected Plugin plugin;
	protected boolean isModal = true, localEchoEnabled = true;
	protected Prompt firstPrompt = Prompt.END_OF_CONVERSATION;
	protected Map<Object, Object> initialSessionData = new HashMap<>();
	protected String escapeSequence;
	protected List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();

	public ConversationFactory(final Plugin plugin) {
		this.plugin = plugin;
	}

	public ConversationFactory withModality(final boolean modal) {
		isModal = modal;
		return this;
	}

	public ConversationFactory withLocalEcho(final boolean localEchoEnabled) {
		this.localEchoEnabled = localEchoEnabled;
		return this;
	}

	public ConversationFactory withFirstPrompt(final Prompt firstPrompt) {
		this.firstPrompt = firstPrompt;
		return this;
	}

	public ConversationFactory withInitialSessionData(final Map<Object, Object> initialSessionData) {
		this.initialSessionData = initialSessionData;
		return this;
	}

	/**
	 * A later call replaces the earlier sequence, whereas Bukkit adds each as a separate
	 * canceller, so all of them end the conversation.
	 */
	public ConversationFactory withEscapeSequence(final String escapeSequence) {
		this.escapeSequence = escapeSequence;
		return this;
	}

	public ConversationFactory addConversationAbandonedListener(final ConversationAbandonedListener listener) {
		abandonedListeners.add(listener);
		return this;
	}

	public Conversation buildConversation(final Conversable forWhom) {
		final Conversation conversation = new Conversation(plugin, forWhom, firstPrompt, new HashMap<>(initialSessionData));
		conversation.modal = isModal;
		conversation.localEchoEnabled = localEchoEnabled;
		conversation.escapeSequence = escapeSequence;
		conversation.abandonedListeners.addAll(abandonedListeners);
		return conversation;
	}
}
