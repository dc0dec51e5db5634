/*
 * Component class names; each constant's toString returns its stored text, so btn gives "btn".
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Enumeration taking the component classes
 */
public enum ComponentClass {

	btn("btn");

	private String value;

	private ComponentClass(String string) {
		value = string;
	}

	@Override
	public String toString() {
		return value;
	}
}
