// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.EventListener;

public interface ConversationAbandonedListener extends EventListener {
	void conversationAbandoned(ConversationAbandonedEvent abandonedEvent);
}
