// Stand-in for the host's API.
package org.bukkit.metadata;

public interface MetadataValue {
	boolean asBoolean();
}
