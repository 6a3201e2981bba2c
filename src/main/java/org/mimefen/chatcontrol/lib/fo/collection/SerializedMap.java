package org.mimefen.chatcontrol.lib.fo.collection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mimefen.chatcontrol.lib.fo.exception.FoException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A String to Object map in insertion order, written to and read from compact JSON.
 */
public class SerializedMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * @return a map of keys and values given in turn: key, value, key, value...
	 */
	public static SerializedMap ofArray(final Object... keysAndValues) {
		final SerializedMap map = new SerializedMap();

		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);

		return map;
	}

	/**
	 * @return the JSON object (numbers as decimals, 5 reads 5.0); empty for null or empty text
	 */
	public static SerializedMap fromJson(final String json) {
		return json == null || json.isEmpty() ? new SerializedMap() : gson.fromJson(json, SerializedMap.class);
	}

	/**
	 * @return this map as compact JSON, such as {} or {"Key":false}
	 */
	public String toJson() {
		return gson.toJson(this);
	}

	/**
	 * @param key
	 * @param type
	 * @return the value converted to the type (see {@link #convert(Object, Class)}), null when missing
	 */
	public <T> T get(final String key, final Class<T> type) {
		return convert(this.get(key), type);
	}

	/**
	 * @param key
	 * @param def
	 * @return the value as a boolean, or def when missing
	 */
	public boolean getBoolean(final String key, final boolean def) {
		final Boolean value = this.get(key, Boolean.class);

		return value == null ? def : value;
	}

	/**
	 * @return this map
	 */
	public Map<String, Object> asMap() {
		return this;
	}

	/**
	 * Convert a stored value to the given type: an enum from its name (any case), a number
	 * from any number or numeric text, a boolean or string from its text. A list is kept for
	 * any list type. Null stays null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T convert(final Object value, final Class<T> type) {
		if (value == null || type.isInstance(value) || value instanceof List && List.class.isAssignableFrom(type))
			return (T) value;

		final String text = value.toString();

		if (type.isEnum())
			return (T) Enum.valueOf((Class) type, text.toUpperCase().replace(' ', '_'));

		if (type == String.class)
			return (T) text;

		if (type == Boolean.class)
			return (T) Boolean.valueOf(text);

		final double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);

		if (type == Integer.class)
			return (T) Integer.valueOf((int) number);

		if (type == Long.class)
			return (T) Long.valueOf(value instanceof Number ? ((Number) value).longValue() : (long) number);

		if (type == Double.class)
			return (T) Double.valueOf(number);

		throw new FoException("Cannot convert '" + value + "' to " + type.getSimpleName());
	}
}
