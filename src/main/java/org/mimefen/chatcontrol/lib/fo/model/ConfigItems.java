package org.mimefen.chatcontrol.lib.fo.model;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;
import org.mimefen.chatcontrol.lib.fo.settings.YamlConfig;

/**
 * Items made from the keys of one section of a file in the data folder, one item for each key,
 * through the item class's (String name) constructor.
 *
 * @param <T>
 */
public final class ConfigItems<T> {

	private final String path;
	private final String file;
	private final Class<T> type;

	/**
	 * Loaded items by their name, in file order
	 */
	private final Map<String, T> items = new LinkedHashMap<>();

	private ConfigItems(final String path, final String file, final Class<T> type) {
		this.path = path;
		this.file = file;
		this.type = type;
	}

	/**
	 * @return items for the keys of the section in the file; nothing is read until {@link #loadItems()}
	 */
	public static <T> ConfigItems<T> fromFile(final String path, final String file, final Class<T> type) {
		return new ConfigItems<>(path, file, type);
	}

	/**
	 * Forget the items and make them anew from the file
	 */
	public void loadItems() {
		this.items.clear();

		final YamlConfig config = new YamlConfig();
		config.loadConfiguration(null, this.file);

		for (final String name : config.getMap(this.path).keySet())
			try {
				this.items.put(name, this.type.getConstructor(String.class).newInstance(name));

			} catch (final ReflectiveOperationException ex) {
				final Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;

				throw cause instanceof RuntimeException ? (RuntimeException) cause : new FoException("Cannot load '" + name + "' from " + this.file + ": " + cause);
			}
	}

	/**
	 * @return true if an item of that name (any case) is loaded
	 */
	public boolean isItemLoaded(final String name) {
		return this.findItem(name) != null;
	}

	/**
	 * @return the item of that name (any case), or null
	 */
	public T findItem(final String name) {
		for (final Map.Entry<String, T> entry : this.items.entrySet())
			if (entry.getKey().equalsIgnoreCase(name))
				return entry.getValue();

		return null;
	}

	/**
	 * @return the loaded items, in file order
	 */
	public List<T> getItems() {
		return new ArrayList<>(this.items.values());
	}

	/**
	 * @return the loaded items' names, in file order
	 */
	public List<String> getItemNames() {
		return new ArrayList<>(this.items.keySet());
	}
}
