package org.mimefen.chatcontrol.lib.fo.collection.expiringmap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A thread-safe map whose entries disappear a fixed time after they were put.
 *
 * @param <K>
 * @param <V>
 */
public final class ExpiringMap<K, V> extends ConcurrentHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * How long an entry lives, in milliseconds
	 */
	private final long lifetime;

	/**
	 * When each key expires, in epoch milliseconds
	 */
	private final Map<K, Long> expiries = new ConcurrentHashMap<>();

	private ExpiringMap(final long lifetime) {
		this.lifetime = lifetime;
	}

	/**
	 * @return a builder, see {@link Builder#expiration(long, TimeUnit)}
	 */
	public static Builder<Object, Object> builder() {
		return new Builder<>();
	}

	/**
	 * Put the value; it expires the set time from now
	 */
	@Override
	public V put(final K key, final V value) {
		this.removeExpired();
		this.expiries.put(key, System.currentTimeMillis() + this.lifetime);

		return super.put(key, value);
	}

	@Override
	public V get(final Object key) {
		this.removeExpired();

		return super.get(key);
	}

	@Override
	public V getOrDefault(final Object key, final V def) {
		final V value = this.get(key);

		return value == null ? def : value;
	}

	/*
	 * Remove every entry whose time has passed
	 */
	private void removeExpired() {
		final long now = System.currentTimeMillis();

		for (final Iterator<Map.Entry<K, Long>> it = this.expiries.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<K, Long> entry = it.next();

			if (entry.getValue() <= now) {
				super.remove(entry.getKey());
				it.remove();
			}
		}
	}

	/**
	 * Builds an {@link ExpiringMap}
	 *
	 * @param <K>
	 * @param <V>
	 */
	public static final class Builder<K, V> {

		private long lifetime = TimeUnit.MINUTES.toMillis(1);

		private Builder() {
		}

		/**
		 * Set how long entries live after they are put
		 *
		 * @param duration
		 * @param unit
		 * @return
		 */
		public Builder<K, V> expiration(final long duration, final TimeUnit unit) {
			this.lifetime = unit.toMillis(duration);

			return this;
		}

		/**
		 * @return a new empty map
		 */
		public <K1 extends K, V1 extends V> ExpiringMap<K1, V1> build() {
			return new ExpiringMap<>(this.lifetime);
		}
	}
}
