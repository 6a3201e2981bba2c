// Stand-in for the host's API.
package org.bukkit.advancement;

public interface AdvancementProgress {
	boolean awardCriteria(String criteria);
}
