/*
 * Caches values by key, filling misses through the subclass's load. Every entry records its load
 * time and last use. The access-ordered map keeps the least recently used entry first, which is
 * where eviction starts. totalSize tracks the sizes of stored entries and is changed only under
 * the object's lock, alongside the map.
 */
package org.ralledor.collections;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.ralledor.tracing.Trace;

/**
 * Thread-safe cache that loads a missing value through the subclass and keeps values within a count and a
 * total size, evicting the least recently used first. Entries can also expire a number of seconds after
 * their load or after their last use. Any limit of 0 means no limit. A load that returns null is not
 * cached, and get returns null.
 */
public abstract class ContentCache<K, V> {

	/**
	 * A loaded value with the size it counts against the cache's total size (0 when not given).
	 */
	public static class ValueSize<V> {

		final V value;
		final long size;

		public ValueSize(V value) {
			// A zero size never counts toward maxSize, so only maxCount and expiry limit such
			// entries.
			this(value, 0);
		}

		public ValueSize(V value, long size) {
			this.value = value;
			this.size = size;
		}

	}

	private static class Entry<V> {

		final ValueSize<V> valueSize;
		final long loadedMs;
		long usedMs;

		Entry(ValueSize<V> valueSize, long now) {
			this.valueSize = valueSize;
			this.loadedMs = now;
			this.usedMs = now;
		}

	}

	private final int maxCount;
	private final long expireAfterLoadMs;
	private final long expireAfterUseMs;
	private final long maxSize;
	/**
	 * The third argument true orders the map by access, so each get on it moves the entry to the
	 * end.
	 */
	private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true);
	/**
	 * Counts expired entries until a lookup finds and removes them or eviction reaches them.
	 */
	private long totalSize;

	public ContentCache(int maxCount, int expireAfterLoadSeconds, int expireAfterUseSeconds, long maxSize) {
		this.maxCount = maxCount;
		// Multiplying by the long 1000L avoids int overflow for large second counts.
		this.expireAfterLoadMs = expireAfterLoadSeconds * 1000L;
		this.expireAfterUseMs = expireAfterUseSeconds * 1000L;
		this.maxSize = maxSize;
	}

	/**
	 * Loads the value of a key that is not cached, under the given parent trace (null from get); null means
	 * there is no value.
	 */
	protected abstract ValueSize<V> load(Trace parent, K key) throws Throwable;

	/**
	 * The cached value of the key, or the one loaded now. Loads run outside the lock, so two threads missing the
	 * same key may both load it; the first stored is kept.
	 */
	public V get(K key) throws Throwable {
		synchronized (this) {
			// find refreshes usedMs, so a hit also postpones expiry after use.
			Entry<V> entry = find(key, System.currentTimeMillis());
			if (entry != null) {
				return entry.valueSize.value;
			}
		}
		ValueSize<V> loaded = load(null, key);
		if (loaded == null) {
			return null;
		}
		synchronized (this) {
			long now = System.currentTimeMillis();
			// Rechecked after the unlocked load because another thread may have stored the key
			// meanwhile; its value wins and this load is dropped.
			Entry<V> entry = find(key, now);
			if (entry != null) {
				return entry.valueSize.value;
			}
			entries.put(key, new Entry<V>(loaded, now));
			totalSize += loaded.size;
			Iterator<Entry<V>> eldest = entries.values().iterator();
			// Evicts from the least recently used end until both limits hold; with maxSize 100,
			// adding an entry of size 150 evicts every other entry and then the new one, yet its
			// value is still returned.
			while (eldest.hasNext()
					&& ((maxCount > 0 && entries.size() > maxCount) || (maxSize > 0 && totalSize > maxSize))) {
				totalSize -= eldest.next().valueSize.size;
				eldest.remove();
			}
			return loaded.value;
		}
	}

	/**
	 * The live entry of the key, marked as used now; an expired one is removed. Called holding the lock.
	 */
	private Entry<V> find(K key, long now) {
		Entry<V> entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		// The >= test makes a 60-second limit expire an entry exactly 60000 ms after its load or
		// use.
		if ((expireAfterLoadMs > 0 && now - entry.loadedMs >= expireAfterLoadMs)
				|| (expireAfterUseMs > 0 && now - entry.usedMs >= expireAfterUseMs)) {
			entries.remove(key);
			totalSize -= entry.valueSize.size;
			return null;
		}
		entry.usedMs = now;
		return entry;
	}

}
