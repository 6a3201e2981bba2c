package org.mimefen.chatcontrol.lib.fo.collection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mimefen.chatcontrol.lib.fo.Valid;

/**
 * A map in insertion order that refuses null and duplicate keys.
 *
 * @param <K>
 * @param <V>
 */
public class StrictMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Put a new key, failing when it is null or already present
	 */
	@Override
	public V put(final K key, final V value) {
		Valid.checkNotNull(key, "Cannot put a null key into a strict map");
		Valid.checkBoolean(!this.containsKey(key), "Duplicate key in a strict map: " + key);

		return super.put(key, value);
	}

	/**
	 * @return the key put first, or null when empty
	 */
	public K getFirstKey() {
		return this.isEmpty() ? null : this.keySet().iterator().next();
	}

	/**
	 * @return this map as a plain {@link Map}
	 */
	public Map<K, V> getSource() {
		return this;
	}
}
