/*
 * Text input whose one setter of its own, autofocus, adds the bare autofocus attribute through
 * attr and returns the element for chaining.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type text; a void tag, written without an end tag.
 */
public class input_text extends InputElement<input_text> {

	public input_text() {
		super(InputType.text);
	}

	/**
	 * Gives the field the focus when the page loads.
	 */
	public input_text autofocus() {
		return attr("autofocus");
	}
}
