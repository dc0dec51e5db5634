/*
 * Number input whose only setter of its own, step, writes the integer through attr and returns the
 * element; step(5) sets the step attribute to 5.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type number; a void tag, written without an end tag.
 */
public class input_number extends InputElement<input_number> {

	public input_number() {
		super(InputType.number);
	}

	/**
	 * The interval the spinner arrows step by and that valid values are multiples of.
	 */
	public input_number step(int step) {
		return attr("step", step);
	}
}
