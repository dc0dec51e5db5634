/*
 * A div of classes custom-control and custom-checkbox holding a CustomCheckBox and a CustomLabel
 * that names the checkbox through for_. The constructor builds them in that order and keeps both,
 * and the getters return them for further changes.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.CustomCheckBox;
import org.ralledor.html.bootstrap4.CustomLabel;
import org.ralledor.html.bootstrap4.StyleComponent;

/**
 * Bootstrap custom checkbox: a checkbox with its label, bound to it by the checkbox's id.
 */
public class CustomCheckBoxControl extends StyleComponent<CustomCheckBoxControl> {

	private final CustomCheckBox checkBox;
	private final CustomLabel label;

	/**
	 * The label is written as markup, unescaped; a null label is replaced with a zero-width space, so
	 * the label element always has content.
	 */
	public CustomCheckBoxControl(Object label, String name) {
		super("div", "custom-control");
		addClass("custom-checkbox");
		checkBox = returnAddInner(new CustomCheckBox()).name(name);
		// The id is set before the label is bound with for_, so the label can refer to it.
		checkBox.id();
		this.label = returnAddInner(new CustomLabel()).for_(checkBox);
		// &#x200B; is a character reference for a character that shows nothing, so the label has
		// content yet stays blank.
		this.label.addInner(label != null ? label : "&#x200B;");
	}

	public CustomCheckBox checkBox() {
		return checkBox;
	}

	public CustomLabel label() {
		return label;
	}
}
