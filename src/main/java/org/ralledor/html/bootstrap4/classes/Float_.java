/*
 * Float values; toString returns the text stored for each constant, so right gives "right".
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Enumeration taking the float values
 */
public enum Float_ {

	left("left"), right("right"), none("none");

	private String value;

	private Float_(String string) {
		value = string;
	}

	@Override
	public String toString() {
		return value;
	}
}
