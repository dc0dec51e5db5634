/*
 * Passes InputType.hidden to the InputElement base at construction and adds no members of its own.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.InputElement;
import org.ralledor.html.elements.InputType;

/**
 * An input tag of type hidden: a name and value submitted with the form but not shown. A void tag, written
 * without an end tag.
 */
public class input_hidden extends InputElement<input_hidden> {

	public input_hidden() {
		super(InputType.hidden);
	}
}
