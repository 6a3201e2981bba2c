// Stand-in for the host's API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	Map<String, Object> getValues(boolean deep);

	Object get(String path);

	void set(String path, Object value);

	ConfigurationSection createSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> map);

	String getString(String path);

	boolean isList(String path);

	List<String> getStringList(String path);

	ConfigurationSection getConfigurationSection(String path);
}
