// Stand-in for the host's API.
package org.bukkit.metadata;

import java.util.List;

/**
 * Lacks Bukkit's removeMetadata.
 */
public interface Metadatable {
	void setMetadata(String metadataKey, MetadataValue newMetadataValue);

	List<MetadataValue> getMetadata(String metadataKey);

	boolean hasMetadata(String metadataKey);
}
