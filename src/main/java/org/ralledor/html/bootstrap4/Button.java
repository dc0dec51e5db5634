/*
 * Builds Bootstrap buttons of type button, with setters for color, size, disabled, name and value.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.Size;
import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * A Bootstrap button that submits nothing: <button type="button" class="btn btn-COLOR">. Its actions come from
 * script, such as onclick.
 */
public class Button extends StyleComponent<Button> {

	public Button() {
		super("button", "btn");
		// type="button" stops the browser's default of submitting the enclosing form when the
		// button is clicked.
		attr("type", "button");
	}

	/**
	 * The label is markup and is written as it is.
	 */
	public Button(String label) {
		// this() comes first, so the tag, the btn class and the type are set before the label is
		// added.
		this();
		addInner(label);
	}

	public Button color(StyleColor color) {
		return addClass("btn-" + color);
	}

	public Button size(Size size) {
		return addClass("btn-" + size);
	}

	public Button disabled() {
		return attr("disabled");
	}

	public Button name(String name) {
		return attr("name", name);
	}

	public Button value(String value) {
		return attr("value", value);
	}
}
