/*
 * Option tag whose value setter takes any Object, and whose selected setter, like checkbox
 * checked, adds the bare selected attribute only when given true; false returns the element
 * unchanged.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The option tag of a select; its children are the text shown.
 */
public class option extends GlobalEventTagElement<option> {

	public option() {
		super("option");
	}

	/**
	 * The value submitted when the option is chosen, written with String.valueOf.
	 */
	public option value(Object value) {
		return attr("value", value);
	}

	/**
	 * True marks the option as the chosen one; false adds nothing.
	 */
	public option selected(boolean selected) {
		return selected ? attr("selected") : this;
	}
}
