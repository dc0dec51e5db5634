/*
 * A btn button of type submit. The label constructor runs the plain one first, so the type and
 * base class are set before the label is added.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * A Bootstrap button that submits its form: <button type="submit" class="btn btn-COLOR">.
 */
public class SubmitButton extends StyleComponent<SubmitButton> {

	public SubmitButton() {
		super("button", "btn");
		attr("type", "submit");
	}

	/**
	 * The label is markup and is written as it is, so it may be an HTML character reference.
	 */
	public SubmitButton(String label) {
		this();
		addInner(label);
	}

	public SubmitButton color(StyleColor color) {
		// Adds btn- followed by the color, such as btn-primary for primary; a color class added
		// earlier is kept.
		return addClass("btn-" + color);
	}

	/**
	 * Submits the form with this id, which may sit elsewhere on the page.
	 */
	public SubmitButton form(String formId) {
		return attr("form", formId);
	}
}
