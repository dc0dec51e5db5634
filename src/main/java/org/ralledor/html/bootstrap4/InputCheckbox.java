/*
 * Builds a plain checkbox input, with setters for its checked state.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.InputType;

/**
 * A plain checkbox input: <input type="checkbox">. When checked it submits its name with the value "on".
 */
public class InputCheckbox extends InputComponent<InputCheckbox> {

	public InputCheckbox() {
		super(InputType.checkbox, null);
	}

	public InputCheckbox checked() {
		return attr("checked");
	}

	/**
	 * Writes the checked attribute when true; false leaves the box unchecked.
	 */
	public InputCheckbox checked(boolean checked) {
		// With false, nothing is written, and an earlier checked attribute stays.
		return checked ? checked() : this;
	}
}
