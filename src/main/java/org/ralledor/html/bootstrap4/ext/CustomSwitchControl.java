/*
 * Builds a switch-styled custom control: a div with classes custom-control and custom-switch that
 * holds a checkbox and then a label bound to it with for_. Both parts stay reachable through
 * checkBox() and label() for further changes.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.CustomCheckBox;
import org.ralledor.html.bootstrap4.CustomControl;
import org.ralledor.html.bootstrap4.CustomLabel;
import org.ralledor.html.bootstrap4.StyleComponent;

public class CustomSwitchControl extends StyleComponent<CustomControl> {
	private CustomCheckBox customCheckBox;
	private CustomLabel customLabel;

	public CustomSwitchControl(String label, String name, Object value) {
		super("div", "custom-control");
		addClass("custom-switch");
		customCheckBox = returnAddInner(new CustomCheckBox()).name(name);
		if (value != null)
			customCheckBox.value(value);
		customCheckBox.id();

		// The checkbox id is set before for_ binds the label to the checkbox.
		customLabel = returnAddInner(new CustomLabel()).for_(customCheckBox);
		// A null label gets a zero-width space character reference, so the label still has
		// content.
		if (label != null)
			customLabel.addInner(label);
		else
			customLabel.addInner("&#x200B;");
	}

	public CustomSwitchControl(String label, String name, String id, Object value) {
		super("div", "custom-control");
		addClass("custom-switch");
		customCheckBox = returnAddInner(new CustomCheckBox()).name(name);
		if (value != null)
			customCheckBox.value(value);

		// An explicit id is used when given, else the no-argument id() as in the first
		// constructor.
		if (id != null)
			customCheckBox.id(id);
		else
			customCheckBox.id();

		customLabel = returnAddInner(new CustomLabel()).for_(customCheckBox);
		if (label != null)
			customLabel.addInner(label);
		else
			customLabel.addInner("&#x200B;");
	}

	public CustomSwitchControl(String label, String name) {
		this(label, name, null);
	}

	public CustomCheckBox checkBox() {
		return customCheckBox;
	}

	public CustomLabel label() {
		return customLabel;
	}

}
