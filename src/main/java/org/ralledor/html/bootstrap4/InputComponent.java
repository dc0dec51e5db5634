/*
 * Gives every input subclass fluent attribute setters that return the subclass type. It sets the
 * type attribute once at construction and passes the CSS class, which may be null, to
 * StyleComponent.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.InputType;
import org.ralledor.html.enums.autocomplete;

/**
 * An input tag of a fixed type as a Bootstrap component. Unchecked casts are sound only when each subclass
 * passes itself as ELEMENT.
 */
@SuppressWarnings("unchecked")
public class InputComponent<ELEMENT extends InputComponent<ELEMENT>> extends StyleComponent<ELEMENT> {

	public InputComponent(InputType inputType, String cssClass) {
		super("input", cssClass);
		// The type is set here only, so a subclass fixes its input type through the constructor
		// argument.
		attr("type", inputType);
	}

	public ELEMENT name(String name) {
		return (ELEMENT) attr("name", name);
	}

	public ELEMENT value(Object value) {
		// The value is accepted as any Object, so numbers can be passed without converting them to
		// text first.
		return (ELEMENT) attr("value", value);
	}

	public ELEMENT placeholder(String placeholder) {
		return (ELEMENT) attr("placeholder", placeholder);
	}

	public ELEMENT required() {
		return (ELEMENT) attr("required");
	}

	public ELEMENT autofocus() {
		return (ELEMENT) attr("autofocus");
	}

	public ELEMENT min(int min) {
		return (ELEMENT) attr("min", min);
	}

	public ELEMENT max(int max) {
		return (ELEMENT) attr("max", max);
	}

	public ELEMENT autocomplete(autocomplete autocomplete) {
		return (ELEMENT) attr("autocomplete", autocomplete);
	}

	public ELEMENT form_control() {
		// This adds Bootstrap's form-control class for the standard full-width form input look.
		return (ELEMENT) addClass("form-control");
	}
}
