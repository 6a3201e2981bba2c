// Stand-in for the host's API.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
	Player getKiller();
}
