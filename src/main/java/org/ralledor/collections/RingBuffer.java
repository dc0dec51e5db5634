/*
 * Keeps the most recent items in a caller-supplied array used circularly: next is where the
 * following item goes, and size counts filled slots up to the array length.
 */
package org.ralledor.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * The last N items added, N being the length of the array it stores them in; a new item replaces the oldest.
 * Not synchronized: callers guard it.
 */
public class RingBuffer<T> {

	private final T[] buffer;
	private int next;
	private int size;

	public RingBuffer(T[] buffer) {
		this.buffer = buffer;
	}

	public void add(T item) {
		// A zero-length array keeps nothing; size stays 0, so getSnapshot never takes a modulus by
		// zero.
		if (buffer.length == 0) {
			return;
		}
		buffer[next] = item;
		next = (next + 1) % buffer.length;
		if (size < buffer.length) {
			size++;
		}
	}

	/**
	 * A new list of the items held, oldest first.
	 */
	public List<T> getSnapshot() {
		List<T> list = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			// Adding the length keeps the index non-negative; with 4 slots after adding A to F,
			// next is 2 and the slots hold E,F,C,D, so this yields C,D,E,F.
			list.add(buffer[(next - size + i + buffer.length) % buffer.length]);
		}
		return list;
	}

}
