/*
 * Fixes the input tag and its type attribute at construction. It then offers setters for the
 * shared input attributes, which go through attr and return the subclass type. Because input is a
 * void tag in TagElement, children added to it are never written.
 */
package org.ralledor.html.elements;

/**
 * An input tag of a fixed type, with the attributes the input tags share. Unchecked casts are sound only
 * when each subclass passes itself as ELEMENT.
 */
@SuppressWarnings("unchecked")
public class InputElement<ELEMENT extends InputElement<ELEMENT>> extends GlobalEventTagElement<ELEMENT> {

	public InputElement(InputType type) {
		super("input");
		// The enum is stored as it is, and TagElement writes it with String.valueOf, which gives
		// for example type="checkbox".
		attr("type", type);
	}

	public ELEMENT name(String name) {
		return (ELEMENT) attr("name", name);
	}

	public ELEMENT value(Object value) {
		return (ELEMENT) attr("value", value);
	}

	/**
	 * A hint shown in the empty field.
	 */
	public ELEMENT placeholder(String placeholder) {
		return (ELEMENT) attr("placeholder", placeholder);
	}

	/**
	 * Binds the input to a form elsewhere on the page by the form's id.
	 */
	public <E> E form(String formId) {
		return (E) attr("form", formId);
	}
}
