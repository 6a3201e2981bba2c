// Stand-in for the host's API.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
	void sendPluginMessage(Plugin source, String channel, byte[] message);
}
