/*
 * Builds the text span used beside an input inside an InputGroup.
 */
package org.ralledor.html.bootstrap4;

/**
 * Text or a small control shown beside the input of an InputGroup: <span class="input-group-text">.
 */
public class InputGroupText extends StyleComponent<InputGroupText> {

	public InputGroupText() {
		super("span", "input-group-text");
	}
}
