/*
 * Java names can't hold hyphens, so each constant stores the hyphenated class that toString
 * returns, e.g. fixed_top gives "fixed-top".
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Enumeration taking the navbar placement classes
 */
public enum NavbarPlacement {

	fixed_top("fixed-top"), fixed_bottom("fixed-bottom"), sticky_top("sticky-top");

	private String value;

	private NavbarPlacement(String string) {
		value = string;
	}

	@Override
	public String toString() {
		return value;
	}
}
