// Stand-in for the host's API.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
	void registerOutgoingPluginChannel(Plugin plugin, String channel);

	void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);
}
