// Stand-in for the host's API.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
	private final String key;

	/**
	 * No check of allowed characters, unlike Bukkit, which throws on them.
	 */
	public NamespacedKey(final Plugin plugin, final String key) {
		this.key = (plugin.getName() + ":" + key).toLowerCase();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof NamespacedKey && key.equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
