/*
 * Password input built on InputElement with one extra setter, required, which adds the bare
 * required attribute through attr and returns the element for chaining.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type password, which hides what is typed; a void tag, written without an end tag.
 */
public class input_password extends InputElement<input_password> {

	public input_password() {
		super(InputType.password);
	}

	/**
	 * The form cannot be submitted while the field is empty.
	 */
	public input_password required() {
		return attr("required");
	}
}
