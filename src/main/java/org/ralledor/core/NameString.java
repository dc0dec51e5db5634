/*
 * An immutable name and String pair, set once by the constructor and only read afterwards.
 */
package org.ralledor.core;

/**
 * A name with a String value, which may be null.
 */
public class NameString {

	private final String name;
	private final String value;

	public NameString(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
