/*
 * Keeps a shared, thread-safe table of text facts by key, where any component may write and any
 * may read; the last write for a key wins.
 */
package org.ralledor.frameworks;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Facts about the running process published by its components (such as the TLS protocols and cipher suites
 * in use), by key; a later value replaces an earlier one. Thread-safe.
 */
public class SourceEventBoard {

	private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	/**
	 * Records the value under the key; a null value removes the key.
	 */
	public void set(String key, String value) {
		// ConcurrentHashMap rejects null values, so a null is turned into removal here; a null key
		// is rejected by the map itself.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * The value under the key, or null.
	 */
	public String get(String key) {
		return values.get(key);
	}

}
