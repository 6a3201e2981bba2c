// Stand-in for the host's API.
package org.bukkit.entity;

import org.bukkit.GameMode;

public interface HumanEntity extends LivingEntity {
	GameMode getGameMode();
}
