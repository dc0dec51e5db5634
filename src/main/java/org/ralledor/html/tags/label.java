/*
 * Label tag whose for_ setter copies the target element's id() into the for attribute; the
 * trailing underscore is needed because for is a Java keyword.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.elements.TagElement;

/**
 * The label tag: the caption of a control; clicking it acts on the control.
 */
public class label extends GlobalEventTagElement<label> {

	public label() {
		super("label");
	}

	/**
	 * Binds the label to the element by its id, giving the element a unique id first when it has none.
	 */
	public label for_(TagElement<?> element) {
		return attr("for", element.id());
	}
}
