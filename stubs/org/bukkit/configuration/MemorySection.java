// Stand-in for the host's API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths always split on '.', whereas Bukkit takes the separator from the root's options, and no
 * defaults section is consulted, so an absent key gives null where Bukkit would fall back to a
 * default value.
 */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();

	@Override
	public Set<String> getKeys(final boolean deep) {
		return getValues(deep).keySet();
	}

	@Override
	public Map<String, Object> getValues(final boolean deep) {
		final Map<String, Object> result = new LinkedHashMap<>();
		for (final Map.Entry<String, Object> entry : map.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
			if (deep && entry.getValue() instanceof ConfigurationSection)
				for (final Map.Entry<String, Object> sub : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet())
					result.put(entry.getKey() + "." + sub.getKey(), sub.getValue());
		}
		return result;
	}

	public boolean isSet(final String path) {
		return get(path) != null;
	}

	@Override
	public Object get(final String path) {
		if (path.isEmpty())
			return this;
		final int dot = path.indexOf('.');
		if (dot < 0)
			return map.get(path);
		final Object child = map.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
	}

	@Override
	public void set(final String path, final Object value) {
		final int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				map.remove(path);
			else
				map.put(path, value);
			return;
		}
		final String key = path.substring(0, dot);
		ConfigurationSection child = getConfigurationSection(key);
		if (child == null) {
			if (value == null)
				return;
			child = createSection(key);
		}
		child.set(path.substring(dot + 1), value);
	}

	@Override
	public ConfigurationSection createSection(final String path) {
		final int dot = path.indexOf('.');
		if (dot < 0) {
			final MemorySection section = new MemorySection();
			map.put(path, section);
			return section;
		}
		final ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
		return (child != null ? child : createSection(path.substring(0, dot))).createSection(path.substring(dot + 1));
	}

	@Override
	public ConfigurationSection createSection(final String path, final Map<?, ?> values) {
		final ConfigurationSection section = createSection(path);
		for (final Map.Entry<?, ?> entry : values.entrySet())
			if (entry.getValue() instanceof Map)
				section.createSection(entry.getKey().toString(), (Map<?, ?>) entry.getValue());
			else
				section.set(entry.getKey().toString(), entry.getValue());
		return section;
	}

	@Override
	public String getString(final String path) {
		final Object value = get(path);
		return value != null ? value.toString() : null;
	}

	@Override
	public boolean isList(final String path) {
		return get(path) instanceof List;
	}

	@Override
	public List<String> getStringList(final String path) {
		final List<String> result = new ArrayList<>();
		if (get(path) instanceof List)
			for (final Object object : (List<?>) get(path))
				if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character)
					result.add(String.valueOf(object));
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(final String path) {
		final Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}
}
