/*
 * A select tag with no base class, so it has no class until form_control adds one. name sets the
 * field name the value is posted under.
 */
package org.ralledor.html.bootstrap4;

/**
 * A drop-down list, <select>, holding option elements. form_control() gives it Bootstrap's form-control
 * look.
 */
public class Select extends StyleComponent<Select> {

	public Select() {
		super("select", null);
	}

	public Select name(String name) {
		return attr("name", name);
	}

	public Select form_control() {
		return addClass("form-control");
	}
}
