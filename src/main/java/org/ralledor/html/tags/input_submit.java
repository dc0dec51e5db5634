/*
 * Passes InputType.submit to the InputElement base at construction and adds no members of its own.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type submit: a button, labelled with its value, that submits its form. A void tag,
 * written without an end tag.
 */
public class input_submit extends InputElement<input_submit> {

	public input_submit() {
		super(InputType.submit);
	}
}
