// Stand-in for the host's API.
package org.bukkit;

import org.bukkit.advancement.Advancement;

public interface UnsafeValues {
	Advancement loadAdvancement(NamespacedKey key, String advancement);

	boolean removeAdvancement(NamespacedKey key);
}
