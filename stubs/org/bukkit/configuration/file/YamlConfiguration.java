// Stand-in for the host's API.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Loading uses SnakeYAML's SafeConstructor and saving dumps plain maps, so a map with the "==" key
 * stays a section instead of becoming an object as in Bukkit, and no header comment is read or
 * written, unlike Bukkit, which keeps it in its options.
 */
public class YamlConfiguration extends MemorySection {

	public void save(final File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null)
			file.getAbsoluteFile().getParentFile().mkdirs();
		final DumperOptions options = new DumperOptions();
		options.setIndent(2);
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setWidth(Integer.MAX_VALUE);
		final String dump = new Yaml(options).dump(toMap(this));
		Files.writeString(file.toPath(), "{}\n".equals(dump) ? "" : dump, StandardCharsets.UTF_8);
	}

	private static Map<String, Object> toMap(final ConfigurationSection section) {
		final Map<String, Object> result = new LinkedHashMap<>();
		for (final Map.Entry<String, Object> entry : section.getValues(false).entrySet())
			result.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection ? toMap((ConfigurationSection) entry.getValue()) : entry.getValue());
		return result;
	}

	public void load(final File file) throws IOException, InvalidConfigurationException {
		loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	public void loadFromString(final String contents) throws InvalidConfigurationException {
		final Object input;
		try {
			input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
		} catch (final RuntimeException ex) {
			throw new InvalidConfigurationException(ex.getMessage(), ex);
		}
		if (input != null && !(input instanceof Map))
			throw new InvalidConfigurationException("Top level is not a Map.", null);
		map.clear();
		if (input != null)
			for (final Map.Entry<?, ?> entry : ((Map<?, ?>) input).entrySet())
				if (entry.getValue() instanceof Map)
					createSection(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
				else
					set(String.valueOf(entry.getKey()), entry.getValue());
	}

	public static YamlConfiguration loadConfiguration(final File file) {
		final YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (final NoSuchFileException ex) {
			// an absent file gives an empty configuration
		} catch (final IOException | InvalidConfigurationException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(final Reader reader) {
		final YamlConfiguration config = new YamlConfiguration();
		try (BufferedReader in = new BufferedReader(reader)) {
			config.loadFromString(in.lines().collect(Collectors.joining("\n")));
		} catch (final IOException | InvalidConfigurationException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
		}
		return config;
	}
}
