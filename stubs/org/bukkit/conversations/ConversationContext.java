// Stand-in for the host's API.
package org.bukkit.conversations;

import java.util.Map;

import org.bukkit.plugin.Plugin;

public class ConversationContext {
	private final Conversable forWhom;
	private final Map<Object, Object> sessionData;

	/**
	 * The plugin is discarded; Bukkit's context keeps it for getPlugin.
	 */
	public ConversationContext(final Plugin plugin, final Conversable forWhom, final Map<Object, Object> initialSessionData) {
		this.forWhom = forWhom;
		this.sessionData = initialSessionData;
	}

	public Conversable getForWhom() {
		return forWhom;
	}

	public Object getSessionData(final Object key) {
		return sessionData.get(key);
	}

	public void setSessionData(final Object key, final Object value) {
		sessionData.put(key, value);
	}
}
