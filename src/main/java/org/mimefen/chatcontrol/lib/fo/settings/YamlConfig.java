package org.mimefen.chatcontrol.lib.fo.settings;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.SerializedMap;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.plugin.SimplePlugin;

/**
 * One YAML file in the plug-in's data folder. Every instance opening the same file shares one
 * loaded configuration, so one instance's save keeps what the others set.
 */
public class YamlConfig {

	/**
	 * Pass as the default to start from an empty file, with no defaults
	 */
	protected static final String NO_DEFAULT = null;

	/**
	 * The configuration loaded for each file, and the plug-in that loaded them (a new start reads the files again)
	 */
	private static final Map<File, YamlConfiguration> loaded = new HashMap<>();
	private static SimplePlugin loadedBy;

	/**
	 * The file's configuration, and the jar copy (null with {@link #NO_DEFAULT})
	 */
	YamlConfiguration config, defaults;

	/**
	 * Was anything set since the last save?
	 */
	boolean changed;

	private File file;
	private String fileName;

	/**
	 * Prepended to relative paths, null for none
	 */
	private String prefix;

	/**
	 * Load the file, copying the jar resource "from" there when the file is missing (or
	 * creating it empty with {@link #NO_DEFAULT}); the jar copy gives the defaults.
	 * Then calls {@link #onLoadFinish()}.
	 *
	 * @param from the jar resource, or {@link #NO_DEFAULT}
	 * @param to the file in the data folder
	 */
	public final void loadConfiguration(final String from, final String to) {
		if (loadedBy != SimplePlugin.getInstance()) {
			loaded.clear();
			loadedBy = SimplePlugin.getInstance();
		}

		this.file = new File(SimplePlugin.getInstance().getDataFolder(), to);
		this.fileName = to;

		try {
			if (!this.file.exists()) {
				this.file.getParentFile().mkdirs();

				if (from == null)
					this.file.createNewFile();
				else
					try (InputStream in = resource(from)) {
						Files.copy(in, this.file.toPath());
					}
			}

			this.config = loaded.get(this.file);

			if (this.config == null) {
				this.config = new YamlConfiguration();
				this.config.load(this.file);

				loaded.put(this.file, this.config);
			}

			if (from != null)
				try (Reader reader = new InputStreamReader(resource(from), StandardCharsets.UTF_8)) {
					this.defaults = YamlConfiguration.loadConfiguration(reader);
				}

		} catch (final Exception ex) {
			throw new FoException("Cannot load " + to + ": " + ex);
		}

		this.onLoadFinish();
	}

	private static InputStream resource(final String path) {
		final InputStream in = SimplePlugin.getInstance().getResource(path);
		Valid.checkNotNull(in, "The plug-in jar lacks " + path);

		return in;
	}

	/**
	 * Called at the end of {@link #loadConfiguration(String, String)}
	 */
	protected void onLoadFinish() {
	}

	/**
	 * Set the prefix of relative paths; it replaces the previous one, null clears it
	 */
	public void pathPrefix(final String prefix) {
		this.prefix = prefix;
	}

	/*
	 * The full path of a relative one
	 */
	private String path(final String path) {
		return this.prefix == null ? path : path.isEmpty() ? this.prefix : this.prefix + "." + path;
	}

	/**
	 * @return the file name as given to {@link #loadConfiguration(String, String)}
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * @return true when the file (not the defaults) sets the path
	 */
	public boolean isSet(final String path) {
		return this.config.isSet(this.path(path));
	}

	/**
	 * @return the value in the file, else in the defaults, else null; a section is a {@link ConfigurationSection}
	 */
	public Object getObject(final String path) {
		final String full = this.path(path);

		return this.defaults == null || this.config.isSet(full) ? this.config.get(full) : this.defaults.get(full);
	}

	/**
	 * @return the value converted with {@link SerializedMap#convert(Object, Class)} (an enum from its name), null when missing
	 */
	public <T> T get(final String path, final Class<T> type) {
		return SerializedMap.convert(this.getObject(path), type);
	}

	/**
	 * @return the text, null when missing
	 */
	public String getString(final String path) {
		return this.get(path, String.class);
	}

	/**
	 * @return the value, or def when missing
	 */
	public boolean getBoolean(final String path, final boolean def) {
		final Boolean value = this.get(path, Boolean.class);

		return value == null ? def : value;
	}

	/**
	 * @return the number, null when missing
	 */
	public Long getLong(final String path) {
		return this.get(path, Long.class);
	}

	/**
	 * @return the list's elements as text, empty when missing
	 */
	public List<String> getStringList(final String path) {
		final Object value = this.getObject(path);
		final List<String> list = new ArrayList<>();

		if (value instanceof List)
			for (final Object element : (List<?>) value)
				list.add(String.valueOf(element));

		return list;
	}

	/**
	 * @return a copy of the section's values (nested sections stay sections), empty when missing
	 */
	public SerializedMap getMap(final String path) {
		final SerializedMap map = new SerializedMap();
		map.putAll(Common.getMapFromSection(this.getObject(path)));

		return map;
	}

	/**
	 * @return a copy of the section with keys and values converted to the types, empty when missing
	 */
	public <K, V> LinkedHashMap<K, V> getMap(final String path, final Class<K> keyType, final Class<V> valueType) {
		final LinkedHashMap<K, V> map = new LinkedHashMap<>();

		for (final Map.Entry<String, Object> entry : Common.getMapFromSection(this.getObject(path)).entrySet())
			map.put(SerializedMap.convert(entry.getKey(), keyType), SerializedMap.convert(entry.getValue(), valueType));

		return map;
	}

	/**
	 * Set the value without saving; null removes the path
	 */
	public void setNoSave(final String path, final Object value) {
		this.setAbsolute(this.path(path), value);
	}

	/*
	 * Set at a full path; a section or map (also one taken from elsewhere) is copied in as a new section
	 */
	final void setAbsolute(final String path, final Object value) {
		final Object plain = plain(value);

		if (plain instanceof Map)
			this.config.createSection(path, (Map<?, ?>) plain);
		else
			this.config.set(path, plain);

		this.changed = true;
	}

	/*
	 * A section as nested maps, anything else as it is
	 */
	private static Object plain(final Object value) {
		if (!(value instanceof ConfigurationSection))
			return value;

		final Map<String, Object> map = new LinkedHashMap<>();
		Common.getMapFromSection(value).forEach((key, nested) -> map.put(key, plain(nested)));

		return map;
	}

	/**
	 * Set the value and save the file; null removes the path
	 */
	public void save(final String path, final Object value) {
		this.setNoSave(path, value);
		this.save();
	}

	/**
	 * Write the file
	 */
	public void save() {
		try {
			this.config.save(this.file);
			this.changed = false;

		} catch (final Exception ex) {
			throw new FoException("Cannot save " + this.fileName + ": " + ex);
		}
	}
}
