/*
 * Lists CSS units; toString gives the CSS suffix that Size appends after the number.
 */
package org.ralledor.html.attributes;

/**
 * CSS length units. toString() returns the CSS text, e.g. percent gives "%".
 */
public enum unit {
	em("em"),//relative to the font size of the element
	percent("%"),//relative to the size of the parent
	px("px");//CSS pixels

	private final String value;

	private unit(String value) {
		this.value = value;
	}

	/**
	 * This overrides the enum's name, so percent prints as "%" and not as "percent".
	 */
	public String toString() {
		return value;
	}
}
