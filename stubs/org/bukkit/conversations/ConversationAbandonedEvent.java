// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.EventObject;

public class ConversationAbandonedEvent extends EventObject {
	private final ConversationContext context;
	private final boolean escaped;

	public ConversationAbandonedEvent(final Conversation conversation) {
		this(conversation, false);
	}

	/** Stand-in: {@code escaped} replaces the real API's canceller argument. */
	public ConversationAbandonedEvent(final Conversation conversation, final boolean escaped) {
		super(conversation);
		this.context = conversation.getContext();
		this.escaped = escaped;
	}

	public ConversationContext getContext() {
		return context;
	}

	public boolean gracefulExit() {
		return !escaped;
	}
}
