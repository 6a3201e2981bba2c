// Stand-in for the host's API.
package org.bukkit;

public interface World {
	String getName();

	boolean setGameRuleValue(String rule, String value);

	String getGameRuleValue(String rule);
}
