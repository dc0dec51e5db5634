/*
 * Builds a Bootstrap input group, which wraps prepended labels, an input and appended elements in
 * the order they were added.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.Element;

/**
 * A Bootstrap input group, <div class="input-group">: an input with text or buttons attached to its sides.
 * Children are written in the order added, so prepend before the input and append after it.
 */
public class InputGroup extends StyleComponent<InputGroup> {

	public InputGroup() {
		super("div", "input-group");
	}

	/**
	 * Adds a label joined to the left side of the input; the text is markup.
	 */
	public InputGroup prepend(String text) {
		// The text is wrapped twice: in an input-group-text span, then in a prepend div, as
		// Bootstrap's structure needs.
		return addInner(new Item().addClass("input-group-prepend").addInner(new InputGroupText().addInner(text)));
	}

	/**
	 * Adds an element, such as a button or an InputGroupText, joined to the right side of the input.
	 */
	public InputGroup append(Element element) {
		// The element goes into an append div as it is, without an extra input-group-text span.
		return addInner(new Item().addClass("input-group-append").addInner(element));
	}
}
