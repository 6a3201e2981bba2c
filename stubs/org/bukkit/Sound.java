// Stand-in for the host's API.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_PLING, ENTITY_ARROW_HIT_PLAYER, ENTITY_CHICKEN_EGG, ENTITY_EXPERIENCE_ORB_PICKUP
}
