// Stand-in for the host's API.
package org.bukkit.conversations;

public interface Conversable {
	boolean beginConversation(Conversation conversation);

	void abandonConversation(Conversation conversation);

	void sendRawMessage(String message);
}
