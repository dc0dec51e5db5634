/*
 * Builds a text input with an optional visible width.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.InputType;

/**
 * A text input: <input type="text">. form_control() gives it Bootstrap's form-control look.
 */
public class InputText extends InputComponent<InputText> {

	public InputText() {
		super(InputType.text, null);
	}

	/**
	 * The visible width in characters.
	 */
	public InputText size(int characters) {
		// The count is written as given, so size(20) gives size="20".
		return attr("size", characters);
	}
}
