/*
 * An immutable pair of a name and an untyped value; the constructor stores whatever it receives,
 * null included.
 */
package org.ralledor.core;

/**
 * A name with a value of any type, such as a column and the value it is set to.
 */
public class NameObject {

	private final String name;
	private final Object value;

	public NameObject(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
