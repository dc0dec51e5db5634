/*
 * Caches values by key up to a fixed count, calling the subclass's load on a miss. The
 * access-ordered map drops its eldest entry right after any insertion that exceeds capacity. Both
 * lock sections synchronize on this cache, while the load between them runs unlocked.
 */
package org.ralledor.collections;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ralledor.tracing.Trace;

/**
 * Thread-safe cache of at most a given number of values, loaded through the subclass on a miss; when full, the
 * least recently used value is dropped. A load that returns null is not cached, and get returns null.
 */
public abstract class LeastRecentlyUsedCache<K, V> {

	private final LinkedHashMap<K, V> values;

	public LeastRecentlyUsedCache(int capacity) {
		if (capacity < 1) {
			throw new IllegalArgumentException("capacity must be at least 1: " + capacity);
		}
		// True gives access order, so get moves a key to the end and the front holds the least
		// recently used value.
		this.values = new LinkedHashMap<K, V>(16, 0.75f, true) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Runs after each insertion; with capacity 1, storing a second key drops the first
				// at once.
				return size() > capacity;
			}

		};
	}

	/**
	 * Loads the value of a key that is not cached, under the trace given to get; null means there is no value.
	 */
	protected abstract V load(Trace parent, K key) throws Throwable;

	/**
	 * The cached value of the key, or the one loaded now. Loads run outside the lock, so two threads missing the
	 * same key may both load it; the first stored is kept.
	 */
	public V get(Trace parent, K key) throws Throwable {
		synchronized (this) {
			V value = values.get(key);
			// Null means absent here, because null loads are never stored.
			if (value != null) {
				return value;
			}
		}
		V loaded = load(parent, key);
		if (loaded == null) {
			return null;
		}
		synchronized (this) {
			// putIfAbsent keeps the value another thread stored during the unlocked load and
			// returns that one instead.
			V value = values.putIfAbsent(key, loaded);
			return value != null ? value : loaded;
		}
	}

}
