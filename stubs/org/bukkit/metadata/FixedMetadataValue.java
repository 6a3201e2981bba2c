// Stand-in for the host's API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Object value;

	public FixedMetadataValue(final Plugin owningPlugin, final Object value) {
		this.value = value;
	}

	@Override
	public boolean asBoolean() {
		// Nonzero numbers are false, unlike Bukkit.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}
