/*
 * Checkbox input built on InputElement; checked adds a bare checked attribute only for true, so
 * checked(false) returns the element as it is and leaves a checked attribute added earlier in
 * place.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type checkbox; a checked box submits its name with the value "on". A void tag, written
 * without an end tag.
 */
public class input_checkbox extends InputElement<input_checkbox> {

	public input_checkbox() {
		super(InputType.checkbox);
	}

	/**
	 * True ticks the box; false adds nothing.
	 */
	public input_checkbox checked(boolean checked) {
		return checked ? attr("checked") : this;
	}
}
