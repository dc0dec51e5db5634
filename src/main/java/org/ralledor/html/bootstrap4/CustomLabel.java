/*
 * Builds the label of a custom control, which points at its input through the for attribute.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.TagElement;

/**
 * The label of a Bootstrap custom checkbox or switch: <label class="custom-control-label" for="ID">.
 */
public class CustomLabel extends StyleComponent<CustomLabel> {

	public CustomLabel() {
		super("label", "custom-control-label");
	}

	/**
	 * Binds the label to the element, giving the element a unique id first if it has none.
	 */
	public CustomLabel for_(TagElement<?> element) {
		// The label takes the id the element has when this is called, so the id must not be
		// changed afterwards.
		return attr("for", element.id());
	}
}
