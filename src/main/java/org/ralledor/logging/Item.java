/*
 * Immutable name and value pair that Logger reads directly.
 */
package org.ralledor.logging;

/**
 * One name=value field of a log line.
 */
public class Item {

	final String name;
	final Object value;

	public Item(String name, Object value) {
		this.name = name;
		this.value = value;
	}

}
