// Stand-in for the host's API.
package org.bukkit;

public enum Material {
	AIR, OAK_SIGN, PAPER
}
