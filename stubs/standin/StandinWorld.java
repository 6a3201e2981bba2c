// Stand-in for the host: a world of the plain server.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

/** A world: its name and game rules. */
final class StandinWorld implements World {
	private final String name;
	private final Map<String, String> gameRules = new ConcurrentHashMap<>(Map.of("showDeathMessages", "true"));

	StandinWorld(final String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean setGameRuleValue(final String rule, final String value) {
		gameRules.put(rule, value);
		return true;
	}

	@Override
	public String getGameRuleValue(final String rule) {
		return gameRules.get(rule);
	}
}
