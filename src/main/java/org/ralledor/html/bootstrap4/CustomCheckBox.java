/*
 * Builds the hidden checkbox input of a Bootstrap custom control, to be paired with a CustomLabel
 * that points at its id.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.InputType;

/**
 * The input of a Bootstrap custom checkbox or switch: <input type="checkbox" class="custom-control-input">.
 * Bootstrap hides it and draws the box on its CustomLabel, which must follow it and refer to its id.
 */
public class CustomCheckBox extends InputComponent<CustomCheckBox> {

	public CustomCheckBox() {
		super(InputType.checkbox, "custom-control-input");
	}

	/**
	 * Writes the checked attribute when true; false leaves the box unchecked.
	 */
	public CustomCheckBox checked(boolean checked) {
		// With false, nothing is written; the method does not remove a checked attribute that was
		// added earlier.
		return checked ? attr("checked") : this;
	}

	public CustomCheckBox disabled() {
		return attr("disabled");
	}
}
