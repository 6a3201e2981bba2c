package org.mimefen.chatcontrol.lib.fo.settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.mimefen.chatcontrol.lib.fo.Common;
import org.mimefen.chatcontrol.lib.fo.Valid;
import org.mimefen.chatcontrol.lib.fo.collection.StrictList;
import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.model.SimpleTime;

/**
 * Settings kept in static fields. {@link #loadAll(Class...)} runs a class's {@link #load()},
 * then every private static void init() of the class and its nested classes, which read the
 * file through the static getters below. Those read the file being loaded, so classes load
 * one at a time.
 */
public abstract class YamlStaticConfig {

	/**
	 * The file being loaded
	 */
	private static YamlConfig config;

	/**
	 * Load the file, normally with {@link #createFileAndLoad(String)}
	 */
	protected abstract void load() throws Exception;

	/**
	 * Load each class in the order given: make it, run its load(), call its init() methods,
	 * and save the file if they changed it
	 */
	@SafeVarargs
	public static void loadAll(final Class<? extends YamlStaticConfig>... classes) {
		for (final Class<? extends YamlStaticConfig> clazz : classes)
			try {
				final Constructor<? extends YamlStaticConfig> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				constructor.newInstance().load();

				invokeInit(clazz);

				if (config.changed)
					config.save();

			} catch (final Exception ex) {
				final Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;

				throw cause instanceof RuntimeException ? (RuntimeException) cause : new FoException("Cannot load " + clazz.getSimpleName() + ": " + cause);
			}
	}

	/*
	 * Call init() of the nested classes, depth first, then of the class itself. The outer one
	 * goes last because it may need what the nested ones did: FormatSettings' init() builds the
	 * interactive formats from the Formats sections that Formatting.init() adds when missing.
	 */
	private static void invokeInit(final Class<?> clazz) throws ReflectiveOperationException {
		final Class<?>[] nested = clazz.getDeclaredClasses();

		// Listed in reverse source order, so go backwards
		for (int i = nested.length - 1; i >= 0; i--)
			invokeInit(nested[i]);

		for (final Method method : clazz.getDeclaredMethods())
			if (method.getName().equals("init") && method.getParameterCount() == 0 && Modifier.isStatic(method.getModifiers())) {
				method.setAccessible(true);
				method.invoke(null);
			}
	}

	/**
	 * Load the file from the data folder, copied from the jar when missing; the jar copy gives the defaults
	 */
	protected final void createFileAndLoad(final String file) {
		config = new YamlConfig();
		config.loadConfiguration(file, file);
	}

	/**
	 * Set the prefix of relative paths; it replaces the previous one, null clears it
	 */
	protected static void pathPrefix(final String prefix) {
		config.pathPrefix(prefix);
	}

	/**
	 * @return true when the file sets the relative path
	 */
	protected static boolean isSet(final String path) {
		return config.isSet(path);
	}

	/**
	 * @return true when the file sets the path, with no prefix
	 */
	protected static boolean isSetAbsolute(final String path) {
		return config.config.isSet(path);
	}

	/**
	 * @return the value in the file, else in the defaults, else null
	 */
	protected static Object getObject(final String path) {
		return config.getObject(path);
	}

	protected static String getString(final String path) {
		return config.getString(path);
	}

	protected static Boolean getBoolean(final String path) {
		return config.get(path, Boolean.class);
	}

	protected static Integer getInteger(final String path) {
		return config.get(path, Integer.class);
	}

	protected static Double getDouble(final String path) {
		return config.get(path, Double.class);
	}

	/**
	 * @return the list's elements as text, empty when missing
	 */
	protected static List<String> getStringList(final String path) {
		return config.getStringList(path);
	}

	/**
	 * @return the time written at the path, such as "10 seconds"
	 */
	protected static SimpleTime getTime(final String path) {
		return SimpleTime.from(String.valueOf(getObject(path)));
	}

	/**
	 * @return command labels from a list or a comma separated text, the main label first; never empty
	 */
	protected static StrictList<String> getCommandList(final String path) {
		final Object value = getObject(path);
		final StrictList<String> labels = new StrictList<>(value instanceof String ? Arrays.asList(((String) value).split(" *, *")) : getStringList(path));

		Valid.checkBoolean(!labels.isEmpty(), "Set at least one command label at " + path + " in " + getFileName());
		return labels;
	}

	/**
	 * @return each key of the section with the values under it (empty for a plain value)
	 */
	protected static LinkedHashMap<String, LinkedHashMap<String, Object>> getValuesAndKeys(final String path) {
		final LinkedHashMap<String, LinkedHashMap<String, Object>> map = new LinkedHashMap<>();

		for (final Map.Entry<String, Object> entry : Common.getMapFromSection(getObject(path)).entrySet())
			map.put(entry.getKey(), new LinkedHashMap<>(Common.getMapFromSection(entry.getValue())));

		return map;
	}

	/**
	 * @return a copy of the section with keys and values converted; any list type takes a YAML list
	 */
	@SuppressWarnings("unchecked")
	protected static <K, V> LinkedHashMap<K, V> getMap(final String path, final Class<K> keyType, final Class<?> valueType) {
		return config.getMap(path, keyType, (Class<V>) valueType);
	}

	/**
	 * Move the value at one relative path to another
	 */
	protected static void move(final String fromPath, final String toPath) {
		final Object value = getObject(fromPath);

		config.setNoSave(fromPath, null);
		config.setNoSave(toPath, value);
	}

	/**
	 * Set the value at the relative path; the file is saved after loading
	 */
	protected static void set(final String path, final Object value) {
		config.setNoSave(path, value);
	}

	/**
	 * Copy the value or section at the path, with no prefix, from the defaults into the file when the file lacks it
	 */
	protected static void addDefaultIfNotExist(final String path) {
		if (!isSetAbsolute(path) && config.defaults.isSet(path))
			config.setAbsolute(path, config.defaults.get(path));
	}

	/**
	 * @return the jar copy of the file being loaded
	 */
	protected static YamlConfiguration getDefaults() {
		return config.defaults;
	}

	/**
	 * @return the configuration of the file being loaded
	 */
	protected static YamlConfiguration getConfig() {
		return config.config;
	}

	/**
	 * @return the name of the file being loaded
	 */
	protected static String getFileName() {
		return config.getFileName();
	}
}
